/*
 * Runs as a started foreground service that turns the playback settings in its start intent into a
 * visible notification and a "Start_Drumloop_Broadcast" carrying the same settings, so whatever
 * receives that action does the actual playing. onStartCommand reads the extras into fields,
 * builds a notification whose title joins the loop or playlist name, style and bpm, promotes the
 * service to the foreground, then broadcasts. Stopping the service, as PlaylistActivity.goBack
 * does with stopService, runs onDestroy, which sends "Stop_Drumloop_Broadcast" and removes the
 * notification. The service cannot be bound.
 */
package com.jallerel.dlmf.ui.activities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.jallerel.dlmf.R;
import com.jallerel.dlmf.models.Drumloop;

/*
 * Foreground Service that shows a notification and asks for drumloop playback to start and stop via broadcasts.
 */
public class PlayBackgroundService extends Service {

    public PlayBackgroundService() {
    }

    /**
     * Settings copied from the latest start intent; each onStartCommand overwrites all of them,
     * and they are only read within that same call.
     */
    private Drumloop drumloop;
    private int bpm;
    private boolean isIntroWanted;
    private boolean isFinishOnOutro;
    private boolean isAnimationWanted;
    private String drumKitPrefix;
    private String playlistDisplayName;

    /**
     * Stay null until the first start on Android 8.0 or newer that passes the intent and extras
     * checks.
     */
    public Notification notification;
    public NotificationChannel serviceChannel;
    public NotificationManager notificationManager;

    @Override
    public void onCreate() {
        Log.v("PlayBackgroundService", "PlayBackgroundService onCreate called");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.v("PlayBackgroundService","PlayBackgroundService started intent is:" + intent);

        // Without an intent or extras there are no settings, so the call returns the base result
        // early, before any notification or broadcast.
        if(intent == null) {
            Log.v("PlayBackgroundService","PlayBackgroundService intent is null. Returning");
            return super.onStartCommand(intent, flags, startId);
        }

        Bundle extras = intent.getExtras();
        if(extras == null) {
            Log.v("PlayBackgroundService","PlayBackgroundService bundle is null. Returning");
            return super.onStartCommand(intent, flags, startId);
        }

        // Read with Bundle.get and cast, so it must have been put as a Drumloop; missing keys give
        // null, 0 or false, and a missing drumloop throws at the title line below.
        drumloop = (Drumloop)extras.get("KEY_DRUMLOOP");
        bpm = extras.getInt("KEY_BPM");
        isIntroWanted = extras.getBoolean("KEY_IS_INTRO_WANTED");
        isFinishOnOutro = extras.getBoolean("KEY_IS_FINISH_ON_OUTRO");
        isAnimationWanted = extras.getBoolean("KEY_IS_ANIMATION_WANTED");
        drumKitPrefix = extras.getString("KEY_DRUMKIT_PREFIX");
        playlistDisplayName = extras.getString("KEY_PLAYLIST_DISPLAY_NAME");

        // For a loop titled "Rock 1" in style "Rock" at 120 bpm this gives "Rock 1 - Rock at 120
        // bpm"; a non-empty playlist name replaces only the loop title part, giving "Gigs - Rock
        // at 120 bpm".
        String drumloopTitle = drumloop.getTitle()+ " - " + drumloop.getStyle() + " at " + bpm + " bpm";

        if((playlistDisplayName != null)&&(playlistDisplayName.length() >= 1)) {
            drumloopTitle = playlistDisplayName+ " - " + drumloop.getStyle() + " at " + bpm + " bpm";
        }
        Log.v("PlayBackgroundService","drumloopTitle:" + drumloop.getTitle() + " bpm:" + bpm);

        // Android 12 and later require a pending intent to state FLAG_IMMUTABLE or FLAG_MUTABLE.
        int pendingIntentFlag = PendingIntent.FLAG_IMMUTABLE;

        // Android 13 and newer also declare default foreground-service behavior and pass the
        // media-playback service type; Android 8 to 12 use the two-argument startForeground; below
        // Android 8 no notification is built and the service is not made foreground, but the
        // broadcast still goes out.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            Log.v("PlayBackgroundService","PlayBackgroundService - creating silent Notification");

            createNotificationChannel();

            Intent notifIntent = new Intent(this, PlayActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifIntent, pendingIntentFlag);

            notification = new NotificationCompat.Builder(this, "DrumLoopsChannelID")
                    .setContentTitle(drumloopTitle)
                    .setContentText("Tap to Manage")
                    .setColor(Color.parseColor("#cc9c6d"))
                    .setSmallIcon(R.drawable.white_ring_icon_48x48)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_DEFAULT)
                    .setAutoCancel(true)
                    .build();

            // Id 1 is used on every start, so a repeated start replaces the existing notification
            // instead of adding another.
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            createNotificationChannel();

            Intent notifIntent = new Intent(this, PlayActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifIntent, pendingIntentFlag);

            notification = new NotificationCompat.Builder(this, "DrumLoopsChannelID")
                    .setContentTitle(drumloopTitle)
                    .setContentText("Tap to Manage")
                    .setColor(Color.parseColor("#cc9c6d"))
                    .setSmallIcon(R.drawable.white_ring_icon_48x48)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .build();

            startForeground(1, notification);
        }

        // Broadcast the loop and its settings so the receiver starts playing this drumloop.
        Intent intentBroadcast = new Intent("Start_Drumloop_Broadcast");
        intentBroadcast.putExtra("KEY_DRUMLOOP",drumloop);
        intentBroadcast.putExtra("KEY_BPM",bpm);
        intentBroadcast.putExtra("KEY_IS_INTRO_WANTED",isIntroWanted);
        intentBroadcast.putExtra("KEY_IS_FINISH_ON_OUTRO",isFinishOnOutro);
        intentBroadcast.putExtra("KEY_IS_ANIMATION_WANTED",isAnimationWanted);
        intentBroadcast.putExtra("KEY_DRUMKIT_PREFIX",drumKitPrefix);

        this.sendBroadcast(intentBroadcast);

        Log.v("PlayBackgroundService","PlayBackgroundService after startDrumloop");

        // If the process is killed, the system does not recreate the service, so playback does not
        // restart by itself.
        return START_NOT_STICKY;
    }

    /**
     * Registers the "DrumLoopsChannelID" channel that both notification builders name; creating a
     * channel with an id that already exists does not add a second one, so this can run on every
     * start.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            serviceChannel = new NotificationChannel("DrumLoopsChannelID",
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients can start this service but not bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.v("PlayBackgroundService","PlayBackgroundService being destroyed");

        // Sent on every destruction, so listeners stop playback whichever caller stopped the
        // service.
        Intent playActivityBroadcastIntent = new Intent("Stop_Drumloop_Broadcast");
        sendBroadcast(playActivityBroadcastIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true also removes the notification posted by startForeground.
            stopForeground(true);
        }
    }
}
