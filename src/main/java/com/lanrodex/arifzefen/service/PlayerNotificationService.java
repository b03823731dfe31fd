/*
 * Runs in the foreground with an ongoing status-bar notification that shows Player's current song,
 * and also holds a Wi-Fi lock and routes media buttons. onCreate creates the lock and enters the
 * foreground with a text notification, which uses default art on Honeycomb and later. On those
 * versions it then starts a Picasso load of the cover and reposts the notification under the same
 * ID. onStartCommand acquires the lock and points media button events at AudioBroadcastReceiver
 * and, from Ice Cream Sandwich on, at AZRemoteControlClient. onDestroy releases the lock and
 * removes the notification. The text falls back to fixed strings when no song is current.
 */
package com.lanrodex.arifzefen.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;

import com.lanrodex.arifzefen.R;
import com.lanrodex.arifzefen.activity.AZTopActivity;
import com.lanrodex.arifzefen.audio.AZRemoteControlClient;
import com.lanrodex.arifzefen.audio.AudioBroadcastReceiver;
import com.lanrodex.arifzefen.audio.Player;
import com.lanrodex.arifzefen.data.Song;
import com.lanrodex.common.util.AZUtility;
import com.lanrodex.common.util.Logger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class PlayerNotificationService extends Service {

    /**
     * startForeground and the cover-art notify share this ID, so the repost replaces the
     * foreground notification instead of adding a second one.
     */
    private static final int CURRENT_TRACK_NOTIFICATION_ID = 99;

    /**
     * Also serves as the prefix of the Wi-Fi lock's name.
     */
    private static final String TAG = "com.lanrodex.zikister.PLAYER_NOTIFICATION_SERVICE";

    /**
     * Null when creation failed; each use checks for null first.
     */
    WifiManager.WifiLock wifiLock;
    /** Held here because Picasso keeps only a weak reference to a target. */
    Target coverTarget;

    /**
     * Both fields are set in onStartCommand and stay null before the first start.
     */
    AudioManager mAudioManager;
    ComponentName mRemoteControlResponder;

    @Override
    public IBinder onBind(Intent intent) {
        // Null because the service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        Logger.i(TAG, ">>> created");
        
        // get ready to hold a wifilock
        try {
            // The lock is only created here. It is acquired in onStartCommand and released in
            // onDestroy; not counted, so one release undoes any number of starts. If creation
            // fails, the service runs without it.
            wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, TAG + ".WIFI_LOCK");
            wifiLock.setReferenceCounted(false);
        } catch (Exception ex) {
            // if there are issues acquiring a wifi lock just continue without one
            wifiLock = null;
            Logger.e(TAG, "Failed to acquire wifilock. Continuing without lock.", ex);
        }
        
        // spin up notification service and fill out
        try {
            // The notification is shown at once without waiting for cover art, and
            // refreshNotification replaces it later. A failure in either call is logged, and
            // onCreate still completes.
            startForeground(CURRENT_TRACK_NOTIFICATION_ID, getNotificationCompatible());
            refreshNotification();
        } catch (Exception ex) {
            Logger.e(TAG, "Failed to create notification service.", ex);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i(TAG, ">>> started");
        
        try {
            if (wifiLock != null) {
                wifiLock.acquire();
            }
        } catch (Exception ex) {
            Logger.e(TAG, "Failed onStartCommand notification service", ex);
        }
        
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Names the receiver that media button broadcasts are delivered to.
        mRemoteControlResponder = new ComponentName(getPackageName(), AudioBroadcastReceiver.class.getName());

        //Remote control configuration
        mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);
        // From Ice Cream Sandwich on, a broadcast PendingIntent aimed at the same receiver is also
        // handed to AZRemoteControlClient together with the AudioManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mRemoteControlResponder);
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                    mediaButtonIntent, 0);

            AZRemoteControlClient.configure(mediaPendingIntent, mAudioManager, this);
        }

        // START_STICKY lets the system recreate the service after killing it; the intent is not
        // read here, so a null redelivery is harmless.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.i(TAG, ">>> destroyed");
        
        try {
            if (wifiLock != null) {
                wifiLock.release();
            }

            // Passing true also removes the notification.
            stopForeground(true);
        } catch (Exception ex) {
            Logger.e(TAG, "Failed onDestroy notification service", ex);
        }
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The ticker is the title and the detail joined by " by ". With a song named Tizita, the
     * result is "Tizita by " plus the artist, a space and secondsToString of the play time. With
     * no song, it is the app display name plus " App by " plus the default artist.
     */
    private String getTickerText() {
        Song currentSong = Player.sharedPlayer().getCurrentSong();
        String songName = com.lanrodex.arifzefen.Build.APP_DISPLAY_NAME + " App";
        String artistName = "Acme Media";
        String artistExtra = "";

        if (currentSong != null) {
            songName = currentSong.getName();
            artistName = currentSong.getArtistName();
            artistExtra = " " + AZUtility.secondsToString(currentSong.getPlayTime());
        }
        
        return songName + " by " + artistName + artistExtra;
    }

    /**
     * Shows the song name alone, or the app name plus " App" when no song is current.
     */
    private String getTitle() {
        Song currentSong = Player.sharedPlayer().getCurrentSong();
        String songName = com.lanrodex.arifzefen.Build.APP_DISPLAY_NAME + " App";

        if (currentSong != null) {
            songName = currentSong.getName();
        }
        
        return songName;
    }

    /**
     * Shows the artist plus the formatted play time, or the default artist alone when no song is
     * current.
     */
    private String getDetail() {
        Song currentSong = Player.sharedPlayer().getCurrentSong();
        String artistName = "Acme Media";
        String artistExtra = "";

        if (currentSong != null) {
            artistName = currentSong.getArtistName();
            artistExtra = " " + AZUtility.secondsToString(currentSong.getPlayTime());
        }
        
        return artistName + artistExtra;
    }

    /**
     * Pre-Honeycomb form built from Notification fields and setLatestEventInfo; FLAG_ONGOING_EVENT
     * keeps the user from clearing it, and a tap opens AZTopActivity.
     */
    private Notification getBaseNotification() {
        String tickerText = this.getTickerText();
        String title = this.getTitle();
        String detail = this.getDetail();
        Logger.i(TAG, String.format("showing notification: ticker: %s, title: %s, detail: %s", tickerText, title, detail));

        // FLAG_UPDATE_CURRENT lets repeated builds reuse one PendingIntent for the same activity
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(
                getApplicationContext(), AZTopActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification();
        notification.tickerText = tickerText;
        notification.icon = R.drawable.icon_status_bar;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.setLatestEventInfo(getApplicationContext(), title, detail,
                pendingIntent);

        return notification;
    }

    /**
     * Builder form with the bundled default art as the large icon, used until cover art arrives.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private Notification getNotificationPostHonycomb() {

        String tickerText = this.getTickerText();
        String title = this.getTitle();
        String detail = this.getDetail();

        Notification notification = new Notification.Builder(getApplicationContext()).setTicker(tickerText)
                .setContentTitle(title).setContentText(detail).setSmallIcon(R.drawable.icon_status_bar)
                .setLargeIcon(this.getDefaultLargeBitmap()).setContentIntent(this.getPendingIntent()).setAutoCancel(false).getNotification();

        return notification;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void refreshNotificationHoneycomb() {
        final Song currentSong =  Player.sharedPlayer().getCurrentSong();
        if (currentSong == null)
            return;
        final String tickerText = this.getTickerText();
        final String notificationTitle = this.getTitle();
        final String notificationDetail = this.getDetail();
           
        // load the cover art and repost the notification with it as the large icon
        Picasso.with(this)
        .load(currentSong.getCoverUrl())
        .skipMemoryCache()
        .noFade()
        .into(coverTarget = new Target() {
            
            public void onPrepareLoad(Drawable placeHolderImage) {}
            // On failure the notification keeps the default art.
            public void onBitmapFailed(Drawable errorDrawable) {}
   
            public void onBitmapLoaded(Bitmap notificationLargeIcon, Picasso.LoadedFrom from) {
                // A recycled bitmap is skipped, so the notification stays as it was.
                if (!notificationLargeIcon.isRecycled()) { 
                 try {
                     Logger.w(TAG, "image loaded");
                     
                     Resources res = getApplicationContext().getResources();
                     // The cover is scaled to the system's large icon size without filtering
                     // before it is set.
                     int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
                     int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
                     Notification notification = new Notification.Builder(getApplicationContext())
                     .setTicker(tickerText)
                     .setContentTitle(notificationTitle)
                     .setContentText(notificationDetail)
                     .setSmallIcon(R.drawable.icon_status_bar)
                     .setLargeIcon(Bitmap.createScaledBitmap(notificationLargeIcon, width, height, false))
                     .setContentIntent(getPendingIntent())
                     .setAutoCancel(false)
                     .getNotification();
                     getNotificationManager().notify(CURRENT_TRACK_NOTIFICATION_ID, notification);
                     Logger.w(TAG, "notification posted");
                 } catch (Exception ex) {
                     Logger.e(TAG, "Failed to update track notification with albumert image", ex);
                 }
                }
            }
        });
    }

    private PendingIntent getPendingIntent() {
        return PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(),
                AZTopActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Bitmap getDefaultLargeBitmap() {
        return BitmapFactory.decodeResource(getApplicationContext().getResources(),
                R.drawable.default_icon_art);
    }

    /**
     * Chooses between the Builder form on Honeycomb and later, and the field-based form on older
     * versions.
     */
    private Notification getNotificationCompatible() {
        Notification result = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Logger.i(TAG, "Loading compatible notification");
            result = this.getNotificationPostHonycomb();
        } else {
            result = this.getBaseNotification();
        }

        return result;
    }

    /**
     * Only Honeycomb and later fetch cover art; older versions keep the notification built in
     * onCreate.
     */
    private void refreshNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
           this.refreshNotificationHoneycomb();
        }
    }
}
