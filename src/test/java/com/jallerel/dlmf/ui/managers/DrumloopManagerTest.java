/*
 * Checks DrumloopManager against the app's loop resources. One known file is parsed field by
 * field. Then every loop listed by getAllDrumloops is read back and checked for title order,
 * lookups by title, bar length, tick ranges, drums the kits can play and a crash at the end of the
 * outro.
 */
package com.jallerel.dlmf.ui.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jallerel.dlmf.R;
import com.jallerel.dlmf.models.Drumloop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DrumloopManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DrumloopManager manager = DrumloopManager.getInstance(context);

    @Test
    public void readXmlParsesEveryPartOfALoop() {
        Drumloop loop = manager.readXml(R.xml.basic_eight_beat);
        // Joined into one string so a failing field shows all the others too; 4 ticks a beat over
        // 16 ticks is four beats, one bar of 4/4.
        assertEquals("Basic Eight Beat Rock 4/4 100 4 16", loop.getTitle() + " " + loop.getStyle() + " " + loop.getTime()
                + " " + loop.getRecommendedRPM() + " " + loop.getTicksInBeat() + " " + loop.getTicksInLoop());
        // Each pattern maps a tick to the drum names hit on it, such as bass drum and closed
        // hi-hat on tick 0 of the main loop.
        assertEquals("[B, CHH] [B, SN] [HT] [B, CC]", loop.getMainLoop().get(0) + " " + loop.getDrumRoll1().get(8)
                + " " + loop.getDrumRoll2().get(8) + " " + loop.getOutroLoop().get(12));
    }

    /**
     * In title order, found by title, one or two bars, drums the standard kit (or its jazz fallback)
     * plays, an outro ending on a crash, and no "_" in a title (playlist entries split on it).
     */
    @Test
    public void allLoopsAreInTitleOrderAndPlayable() {
        // Called only so that SoundManager.sounds, read below, has been filled.
        SoundManager.getInstance(context);
        Map<Integer, Integer> all = manager.getAllDrumloops();
        assertEquals(28, all.size());
        // The empty string sorts before every title, so the first loop passes the order check.
        String previous = "";
        // Keys run from 1 to the map size in title order, and each value is a resource for
        // readXml. getPositionWithinAllLoops counts from 0, hence place - 1.
        for (int place = 1; place <= all.size(); place++) {
            Drumloop loop = manager.readXml(all.get(place));
            String title = loop.getTitle();
            assertTrue(previous + " < " + title, previous.compareTo(title) < 0 && !title.contains("_"));
            assertEquals(place - 1, manager.getPositionWithinAllLoops(title));
            assertEquals(title, manager.getDrumloop(title).getTitle());
            previous = title;

            // For example, 16 ticks at 4 a beat make 4 beats, which against the 4 of "4/4" is one
            // bar; 32 ticks would be two bars.
            int beats = loop.getTicksInLoop() / loop.getTicksInBeat(), bar = Integer.parseInt(loop.getTime().split("/")[0]);
            assertTrue(title, beats == bar || beats == 2 * bar);
            for (TreeMap<Integer, List<String>> pattern : Arrays.asList(loop.getMainLoop(), loop.getDrumRoll1(),
                    loop.getDrumRoll2(), loop.getOutroLoop())) {
                // firstKey throws on an empty map, so every pattern of every loop needs at least
                // one hit.
                assertTrue(title, pattern.firstKey() >= 0 && pattern.lastKey() < loop.getTicksInLoop());
                for (List<String> drums : pattern.values()) {
                    for (String drum : drums) {
                        assertTrue(title + " " + drum, SoundManager.sounds.containsKey("STD_KIT_" + drum)
                                || SoundManager.sounds.containsKey("JAZZ_KIT_" + drum));
                    }
                }
            }
            assertTrue(title, loop.getOutroLoop().lastEntry().getValue().contains("CC"));
        }
        assertNull(manager.getDrumloop("No Such Loop"));
        assertEquals(-1, manager.getPositionWithinAllLoops("No Such Loop"));
    }
}
