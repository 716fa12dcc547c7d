/*
 * Loads every drum loop resource once into one process-wide instance, then answers lookups by
 * title or by place in title order. The private constructor walks the resource id array in order
 * and parses each file with readXml. It fills three structures that stay aligned: a 1-based place
 * to id map, a title list whose indexes match the array, and a title to loop map. getInstance is
 * synchronized, so two threads calling it first still build one instance. After that, every lookup
 * reads these structures without parsing again.
 */
package com.jallerel.dlmf.ui.managers;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.jallerel.dlmf.R;
import com.jallerel.dlmf.models.Drumloop;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Knows every drum loop. The first getInstance reads all loop files once, so the splash calls it
 * on a loader thread; later calls return the same instance and ignore their context.
 *
 * A loop file looks like:
 * <drumloop title="Basic Eight Beat" style="Rock" time="4/4" bpm="100" ticksInBeat="4" ticksInLoop="16">
 *     <main><hit tick="0" drums="B,CHH"/> ...</main>
 *     <roll1>...</roll1> <roll2>...</roll2> <outro>...</outro>
 * </drumloop>
 * drums is a comma-separated list of the drum names SoundManager plays.
 */
public class DrumloopManager {

    /**
     * Stays null until the first getInstance call and is never reset in this class.
     */
    private static DrumloopManager instance = null;

    /**
     * Holds the application context rather than the caller's, so the static instance does not keep
     * an activity alive that passed itself in.
     */
    private Context mContext;

    /**
     * The loop files in title order. Keep it sorted when adding a loop: the loop list builds its
     * letter sections from this order.
     */
    private static final int[] DRUMLOOP_XML_IDS = {
            R.xml.abaqua,
            R.xml.aerosmith_walk_this_way,
            R.xml.afoxe,
            R.xml.afro_rock,
            R.xml.afrobeat,
            R.xml.afrocuban,
            R.xml.afrocuban_bembe_claves,
            R.xml.alanis_morissette_you_oughta_know,
            R.xml.alice_cooper_schools_out,
            R.xml.amy_winehouse_valerie,
            R.xml.asking_alexandria_moving_on,
            R.xml.bachata,
            R.xml.baiao_one,
            R.xml.ballad_pattern_one,
            R.xml.basic_eight_beat,
            R.xml.beguine,
            R.xml.benny_goodman_sing_sing_sing,
            R.xml.black_eyed_peas_boom_boom_pow,
            R.xml.blues_rock,
            R.xml.bossa_nova_pattern_one,
            R.xml.country_pattern_one,
            R.xml.country_rock,
            R.xml.dave_brubeck_take_five,
            R.xml.disco_pattern_one,
            R.xml.dua_lipa_dont_start_now,
            R.xml.jazz_basic_one,
            R.xml.shuffle_pattern_one,
            R.xml.swing_slow_pattern_one
    };

    /**
     * 1-based place in title order to xml resource id.
     */
    private Map<Integer, Integer> allDrumloops = new TreeMap<>();
    /**
     * Filled in array order, so index i here matches array index i and key i + 1 in allDrumloops.
     */
    private List<String> drumloopTitles = new ArrayList<>();
    /**
     * If two files shared a title, the later one would replace the earlier here, while both titles
     * would stay in drumloopTitles.
     */
    private HashMap<String, Drumloop> drumloopsByTitle = new HashMap<>();

    /**
     * The check and the creation run under the class lock, so concurrent first calls cannot each
     * parse every file into their own instance.
     */
    public static synchronized DrumloopManager getInstance(Context context) {
        if (instance == null) {
            // Only this first call's context is used.
            instance = new DrumloopManager(context);
        }
        return instance;
    }

    private DrumloopManager(Context context) {
        // Singleton (call getInstance to get instance of this class)
        mContext = context.getApplicationContext();
        // Each file is fully parsed before the next one, so the constructor's cost grows with the
        // number of ids in the array.
        for (int i = 0; i < DRUMLOOP_XML_IDS.length; i++) {
            Drumloop drumloop = readXml(DRUMLOOP_XML_IDS[i]);
            // Key i + 1 is 1-based: abaqua at index 0 gets key 1, and basic_eight_beat at index 14
            // gets key 15.
            allDrumloops.put(i + 1, DRUMLOOP_XML_IDS[i]);
            drumloopTitles.add(drumloop.getTitle());
            drumloopsByTitle.put(drumloop.getTitle(), drumloop);
        }
    }

    /**
     * Parses one loop file into a new Drumloop.
     */
    public Drumloop readXml(int xmlResId) {
        // Stays null until a drumloop start tag is seen, so a file without that tag comes back as
        // null.
        Drumloop drumloop = null;
        // Points at the section map opened most recently; each following hit tag is added to it.
        TreeMap<Integer, List<String>> pattern = null;
        // The parser starts at START_DOCUMENT, so the loop below sees every event in the file.
        XmlResourceParser parser = mContext.getResources().getXml(xmlResId);
        try {
            int eventType = parser.getEventType();
            // Only start tags are acted on and end tags are ignored, so a hit after a closing
            // section tag still lands in the section last opened.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (tag.equals("drumloop")) {
                        // A missing numeric attribute becomes 0, and a missing text attribute
                        // becomes null.
                        drumloop = new Drumloop(parser.getAttributeValue(null, "title"),
                                parser.getAttributeValue(null, "style"),
                                parser.getAttributeValue(null, "time"),
                                parser.getAttributeIntValue(null, "bpm", 0),
                                parser.getAttributeIntValue(null, "ticksInBeat", 0),
                                parser.getAttributeIntValue(null, "ticksInLoop", 0));
                    } else if (tag.equals("main")) {
                        // Later hits are put into whatever map this getter returns.
                        pattern = drumloop.getMainLoop();
                    } else if (tag.equals("roll1")) {
                        pattern = drumloop.getDrumRoll1();
                    } else if (tag.equals("roll2")) {
                        pattern = drumloop.getDrumRoll2();
                    } else if (tag.equals("outro")) {
                        pattern = drumloop.getOutroLoop();
                    } else if (tag.equals("hit")) {
                        // A missing tick becomes 0, and a second hit on the same tick replaces the
                        // first. For example, drums "B,CHH" becomes ["B", "CHH"]. The ArrayList
                        // copy is needed because the list from Arrays.asList cannot grow or
                        // shrink.
                        pattern.put(parser.getAttributeIntValue(null, "tick", 0),
                                new ArrayList<>(Arrays.asList(parser.getAttributeValue(null, "drums").split(","))));
                    }
                }
                // Without advancing the parser, the loop would never reach END_DOCUMENT.
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Errors are logged and not thrown, so the caller gets the partly built loop, or null.
            Log.e("DrumloopManager", "Can't read drumloop xml " + xmlResId + ": " + e.getMessage());
        } finally {
            // Runs on both the normal path and the error path, so the resource parser is always
            // closed.
            parser.close();
        }
        return drumloop;
    }

    /**
     * null for an unknown title.
     */
    public Drumloop getDrumloop(String title) {
        // The title must match exactly, case included.
        return drumloopsByTitle.get(title);
    }

    /**
     * 0-based place of the title in title order, or -1 for an unknown title.
     */
    public int getPositionWithinAllLoops(String title) {
        // A linear scan with equals; if titles were duplicated, it gives the first match.
        return drumloopTitles.indexOf(title);
    }

    /**
     * 1-based place in title order to the loop's xml resource id.
     */
    public Map<Integer, Integer> getAllDrumloops() {
        // Because the map is a TreeMap, its keys iterate in ascending order, from 1 to the number
        // of files.
        return allDrumloops;
    }
}
