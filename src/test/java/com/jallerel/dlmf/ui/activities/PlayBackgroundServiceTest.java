/*
 * Starts the background play service directly with the extras the play screen passes, then checks
 * its foreground notification and the broadcasts it sends. The start broadcast carries the loop,
 * BPM and intro flag; destroying the service sends a stop broadcast and removes the notification.
 */
package com.jallerel.dlmf.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.jallerel.dlmf.models.Drumloop;
import com.jallerel.dlmf.ui.managers.DrumloopManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayBackgroundServiceTest {

    private static Intent lastBroadcast() {
        List<Intent> broadcasts = shadowOf(getApplication()).getBroadcastIntents();
        // The most recent broadcast the application sent; throws if none was sent.
        return broadcasts.get(broadcasts.size() - 1);
    }

    @Test
    public void startedWithALoopPostsItsNotificationAndBroadcastsStartThenStop() {
        // The extras the play screen passes.
        Drumloop loop = DrumloopManager.getInstance(getApplication()).getDrumloop("Basic Eight Beat");
        Intent intent = new Intent(getApplication(), PlayBackgroundService.class).putExtra("KEY_DRUMLOOP", loop)
                .putExtra("KEY_BPM", 90).putExtra("KEY_IS_INTRO_WANTED", true).putExtra("KEY_IS_FINISH_ON_OUTRO", false)
                .putExtra("KEY_IS_ANIMATION_WANTED", true).putExtra("KEY_DRUMKIT_PREFIX", "STD_KIT_");
        ServiceController<PlayBackgroundService> controller =
                Robolectric.buildService(PlayBackgroundService.class, intent).create().startCommand(0, 1);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // The notification title joins the loop title, its style and the BPM: "Basic Eight Beat -
        // Rock at 90 bpm".
        assertEquals("Basic Eight Beat - Rock at 90 bpm", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        NotificationManager notifications = getApplication().getSystemService(NotificationManager.class);
        // Exactly one notification is showing while the service runs.
        assertEquals(1, shadowOf(notifications).size());

        // The start broadcast passes on the loop, the BPM and the intro flag from the service's
        // intent.
        Intent start = lastBroadcast();
        assertEquals("Start_Drumloop_Broadcast", start.getAction());
        assertEquals("Basic Eight Beat", ((Drumloop) start.getSerializableExtra("KEY_DRUMLOOP")).getTitle());
        assertEquals(90, start.getIntExtra("KEY_BPM", 0));
        assertTrue(start.getBooleanExtra("KEY_IS_INTRO_WANTED", false));

        controller.destroy();
        // Destroying the service broadcasts stop and removes its notification.
        assertEquals("Stop_Drumloop_Broadcast", lastBroadcast().getAction());
        assertEquals(0, shadowOf(notifications).size());
    }
}
