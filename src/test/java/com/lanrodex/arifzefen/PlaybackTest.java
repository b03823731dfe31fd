/*
 * Exercises playback through the shared Player singleton and the screens around it: song list and
 * row actions, sharing with shortened links, now-playing controls, the queue view, the
 * notification service, media buttons and audio focus, and restoring the queue after a restart.
 * Tests act through the UI or call the player directly. They then poll the player's mode and
 * current song id, and read the queue as a comma-separated id string such as "106,107,108". The
 * stub server's state is read to confirm like counts and shortened URLs. The player outlives the
 * activity, so each test sets its own queue before asserting on it.
 */
package com.lanrodex.arifzefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrodex.arifzefen.audio.Player;
import com.lanrodex.arifzefen.data.AZDatabase;
import com.lanrodex.arifzefen.data.Song;
import com.lanrodex.arifzefen.service.PlayerNotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/** Playback, song actions, now playing, share and the kept queue. */
public class PlaybackTest extends AppTest {

    private static Player player() {
        return Player.sharedPlayer();
    }

    private static String queue() {
        // The queue is turned into its id string, so queue comparisons are exact, in-order string
        // matches.
        return Song.getSongsAsString(player().getQueue());
    }

    private void waitPlaying(int songId) {
        // Both the play mode and the current song id must match. A song that is merely queued or
        // already stopped does not satisfy it.
        waitFor(() -> player().getPlayMode() == Player.PlayModeEnum.PLAYING && player().getCurrentSong().getId() == songId);
    }

    private Intent sharedText() {
        // Sharing starts its chooser asynchronously, so the next started activity is first peeked
        // until present and only then taken off the list.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The text to share sits in the intent wrapped by the chooser.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void songListBarPlaysAddsSharesAndSaves() {
        start();
        openFeatured(2, "Gondar");
        click("Play all");
        waitPlaying(106);
        // Play all replaces the queue with the list's three songs, in list order.
        assertEquals("106,107,108", queue());
        later(500);
        assertTrue(find("Gondar") != null && find("Back") != null);

        activity.onBackPressed();
        // Two backs leave now playing and the list, returning home before the second featured list
        // is opened.
        activity.onBackPressed();
        openFeatured(1, "Tizita");
        click("Add all");
        // Add all appends 101 and 102 after the existing songs instead of replacing them.
        waitFor(() -> queue().equals("106,107,108,101,102"));

        click("Share");
        // The share text names the first song and counts the remaining one as "1 other song".
        assertTrue(sharedText().getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to \"Tizita\" by Abeba Lemma and 1 other song on the Zikister"));

        // Saving while signed out opens the login modal instead of the playlist picker.
        click("Save");
        later(600);
        assertEquals("Login to Zikister", ((TextView) activity.findViewById(R.id.modal_header_title)).getText().toString());
        assertNotNull(find("Forgot password?"));
    }

    @Test
    public void songRowMenuPlaysAddsLikesSavesAndBuys() throws Exception {
        start();
        openFeatured(1, "Tizita");
        openMenu("Ambassel");
        click("Play");
        waitPlaying(102);
        // Play from a row menu leaves only that song in the queue.
        assertEquals("102", queue());

        later(500);
        openMenu("Tizita");
        click("Add");
        waitFor(() -> queue().equals("102,101"));

        openMenu("Ambassel");
        // Ambassel's buy action starts no activity. Tizita's opens its store URL.
        click(row("Ambassel").findViewById(R.id.buy));
        assertNull(shadowOf(activity).getNextStartedActivity());
        later(500);
        openMenu("Tizita");
        View buy = row("Tizita").findViewById(R.id.buy);
        click(buy);
        assertEquals("http://store.musicapp.example/buy/101", shadowOf(activity).getNextStartedActivity().getDataString());

        later(500);
        openMenu("Tizita");
        click(row("Tizita").findViewById(R.id.like));
        later(600);
        // Liking while signed out leads to the sign-in form. After signing in, the like is stored
        // locally and the stub's count for 101 reaches 13.
        fillSignIn("demo@musicapp.example", "secret1");
        waitFor(() -> AZDatabase.instance(activity).getSong(101).isUserLiked());
        waitFor(() -> likes(101) == 13);

        openMenu("Tizita");
        // A second like press takes the like back: the stub count drops to 12 and the local flag
        // clears.
        click(row("Tizita").findViewById(R.id.like));
        waitFor(() -> likes(101) == 12);
        assertFalse(AZDatabase.instance(activity).getSong(101).isUserLiked());

        later(500);
        openMenu("Tizita");
        click(row("Tizita").findViewById(R.id.save));
        later(600);
        assertEquals("Add/Create Playlist", ((TextView) activity.findViewById(R.id.modal_header_title)).getText().toString());
    }

    /**
     * Scans the stub's song list for the entry whose "i" equals the id and returns its "l". It
     * returns -1 when absent, a value no caller waits for, so polling continues.
     */
    private static int likes(int songId) throws Exception {
        org.json.JSONArray songs = server("stub/state", null).getJSONArray("songs");
        for (int i = 0; i < songs.length(); i++) {
            if (songs.getJSONObject(i).getInt("i") == songId) {
                return songs.getJSONObject(i).getInt("l");
            }
        }
        return -1;
    }

    @Test
    public void shareTextsCarryTheShortWebPlayerLink() throws Exception {
        start();
        openFeatured(1, "Tizita");
        openMenu("Tizita");
        click(row("Tizita").findViewById(R.id.share));
        String text = sharedText().getStringExtra(Intent.EXTRA_TEXT);
        // A one-song share names the song and artist and ends with a bit.ly short link. The stub
        // records the long URL it shortened, here the song's openSong link.
        assertTrue(text, text.matches("Listening to \"Tizita\" by Abeba Lemma on the #Zikister Android app by #SampleWorks, http://api.bit.ly/s/\\d+"));
        org.json.JSONArray shortened = server("stub/state", null).getJSONArray("shortened");
        assertEquals(SERVER + "openSong.php?sids=101", shortened.getString(shortened.length() - 1));

        later(500);
        click(activity.findViewById(R.id.share_all));
        text = sharedText().getStringExtra(Intent.EXTRA_TEXT);
        // Sharing the whole queue uses the "and 1 other song" wording, and the shortened URL lists
        // both ids, 101,102.
        assertTrue(text, text.matches("Listening to \"Tizita\" by Abeba Lemma and 1 other song on the Zikister Android app by #LanroDex, http://api.bit.ly/s/\\d+"));
        shortened = server("stub/state", null).getJSONArray("shortened");
        assertEquals(SERVER + "openSong.php?sids=101,102", shortened.getString(shortened.length() - 1));
    }

    @Test
    public void nowPlayingControlsDriveThePlayer() {
        start();
        openFeatured(1, "Tizita");
        click("Play all");
        waitPlaying(101);
        later(500);
        assertEquals("Memories", ((TextView) activity.findViewById(R.id.album_name)).getText().toString());

        // Moving 65 s shows 1:05 played and -2:30 remaining, so the track lasts 65 + 150 = 215 s.
        later(65000);
        assertEquals("1:05", ((TextView) activity.findViewById(R.id.time_played)).getText().toString());
        assertEquals("-2:30", ((TextView) activity.findViewById(R.id.time_remaining)).getText().toString());

        // The play/pause button toggles: the first press stops playback, the second resumes the
        // same song. Next then moves to 102.
        click(activity.findViewById(R.id.play_pause_button));
        waitFor(() -> player().getPlayMode() == Player.PlayModeEnum.STOPPED);
        click(activity.findViewById(R.id.play_pause_button));
        waitPlaying(101);
        click(activity.findViewById(R.id.next_button));
        waitPlaying(102);

        ImageView repeat = activity.findViewById(R.id.repeat_image_view);
        // One repeat press gives ALL and its icon. Two more give OFF and its icon.
        click(activity.findViewById(R.id.repeat));
        assertEquals(Player.RepeatModeEnum.ALL, player().getRepeatMode());
        assertEquals(R.drawable.icon_av_repeat_all, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        click(activity.findViewById(R.id.repeat));
        click(activity.findViewById(R.id.repeat));
        assertEquals(Player.RepeatModeEnum.OFF, player().getRepeatMode());
        assertEquals(R.drawable.icon_av_repeat_none, shadowOf(repeat.getDrawable()).getCreatedFromResId());

        click(activity.findViewById(R.id.shuffle));
        assertTrue(player().isShuffleOn());
        // Turning shuffle on stores 1 under the global "shuffleMode".
        assertEquals(1, globals().getValue("shuffleMode", 0));
        assertEquals(R.drawable.icon_av_shuffle_enabled,
                shadowOf(((ImageView) activity.findViewById(R.id.shuffle_image_view)).getDrawable()).getCreatedFromResId());
        click(activity.findViewById(R.id.shuffle));

        SeekBar volume = activity.findViewById(R.id.volume_seek_bar);
        // Half on the slider sets the music stream to ceil(max × 0.5). For example, a maximum of
        // 15 gives 8.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 50, true);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals((int) Math.ceil(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.5), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Full volume, which the stream alone gives, leaves no gain from the half step before.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 100, true);
        assertEquals(1f, player().getVolumeControl().getVolume(), 0.001f);

        // Next on the last queued song stops playback and leaves no valid current track.
        click(activity.findViewById(R.id.next_button));
        waitFor(() -> player().getPlayMode() == Player.PlayModeEnum.STOPPED && !player().isCurrentTrackValid());
    }

    @Test
    public void nextFollowsRepeatAndShuffleAndRemovingATrackKeepsTheOrder() {
        start();
        List<Song> songs = AZDatabase.instance(activity).getSongs("101,102,103");
        player().replaceAll(songs, true);
        waitPlaying(101);
        // With repeat ONE, next replays 101. With repeat ALL, next after the last song, 103, wraps
        // to 101.
        player().setRepeatMode(Player.RepeatModeEnum.ONE);
        player().next();
        waitPlaying(101);
        player().setRepeatMode(Player.RepeatModeEnum.ALL);
        player().playTrack(2);
        waitPlaying(103);
        player().next();
        waitPlaying(101);

        player().playTrack(2);
        waitPlaying(103);
        // Removing a song ahead of the current one keeps 103 playing and the rest in order.
        player().remove(0);
        assertEquals(103, player().getCurrentSong().getId());
        assertEquals("102,103", queue());

        // In every repeat mode, removing the playing head song starts the following one.
        for (Player.RepeatModeEnum mode : Player.RepeatModeEnum.values()) {
            player().setRepeatMode(mode);
            player().replaceAll(songs, true);
            waitPlaying(101);
            player().remove(0);
            waitPlaying(102);
            player().remove(0);
            waitPlaying(103);
        }

        player().setRepeatMode(Player.RepeatModeEnum.OFF);
        // With shuffle on and repeat off, three nexts visit each of the three songs once, then
        // playback stops with no valid current track.
        player().setShuffleOn(true);
        player().replaceAll(songs, true);
        java.util.Set<Integer> played = new java.util.HashSet<>();
        for (int i = 0; i < 3; i++) {
            waitFor(() -> player().getPlayMode() == Player.PlayModeEnum.PLAYING);
            played.add(player().getCurrentSong().getId());
            player().next();
        }
        assertEquals(3, played.size());
        waitFor(() -> player().getPlayMode() == Player.PlayModeEnum.STOPPED && !player().isCurrentTrackValid());
    }

    @Test
    public void currentSongActionsAndTheOverflowGrid() throws Exception {
        start();
        openFeatured(1, "Tizita");
        click("Play all");
        waitPlaying(101);
        later(500);

        // The now-playing buy and share buttons act on the current song, 101.
        click(activity.findViewById(R.id.buy_song));
        assertEquals("http://store.musicapp.example/buy/101", shadowOf(activity).getNextStartedActivity().getDataString());
        click(activity.findViewById(R.id.share_song));
        assertTrue(sharedText().getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to \"Tizita\""));

        click(activity.findViewById(R.id.overflow_song));
        later(300);
        // View Album opens the album's songs and leaves now playing, which is why Back must be
        // gone.
        click(row("View Album"));
        later(500);
        waitFor(() -> find("Ambassel") != null && find("Back") == null);
        click("Playing");
        // View Artist, reached again from Playing, opens the artist summary.
        click(row("View Artist"));
        waitFor(() -> find("2 albums, 3 songs") != null);

        click("Playing");
        // Liking from now playing also goes through sign-in. Afterwards the like icon shows its
        // selected drawable.
        click(activity.findViewById(R.id.like_song));
        later(600);
        fillSignIn("demo@musicapp.example", "secret1");
        waitFor(() -> AZDatabase.instance(activity).getSong(101).isUserLiked());
        later(600);
        assertEquals(R.drawable.icon_thumbs_up_g_selected,
                shadowOf(((ImageView) activity.findViewById(R.id.like_image_view)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void queueViewPlaysRemovesClearsAndShares() {
        start();
        openFeatured(2, "Gondar");
        click("Play all");
        waitPlaying(106);
        later(500);
        click(activity.findViewById(R.id.nowplaying_queue_link_flipper));
        later(600);
        assertNotNull(find("Clear"));

        // Tapping a queue row's cell plays that song, 108.
        tap(row("Lalibela").findViewById(R.id.cell));
        waitPlaying(108);

        later(500);
        View harar = row("Harar Nights");
        // The swipe reveals the row's remove sheet.
        swipe(harar.findViewById(R.id.cell));
        // A row scrolled off with its remove sheet out comes back for another song without it.
        assertTrue(harar.findViewById(R.id.removeView).isShown());
        ListView queueList = (ListView) harar.getParent();
        // Rebinding the view for row 0 hides the sheet. The view is then bound back to row 1
        // before being swiped again.
        queueList.getAdapter().getView(0, harar, queueList);
        assertFalse(harar.findViewById(R.id.removeView).isShown());
        queueList.getAdapter().getView(1, harar, queueList);
        swipe(harar.findViewById(R.id.cell));
        // Removing Harar Nights, song 107, leaves the queue 106,108.
        click(harar.findViewById(R.id.removeButton));
        waitFor(() -> queue().equals("106,108"));

        click("Share");
        assertTrue(sharedText().getStringExtra(Intent.EXTRA_TEXT).contains("Gondar"));
        later(500);
        // Clear empties the queue and stops playback. The play button goes back to its play
        // background and the queue list shows no rows.
        click("Clear");
        waitFor(() -> player().getQueue().isEmpty() && player().getPlayMode() == Player.PlayModeEnum.STOPPED);
        later(500);
        assertEquals(R.xml.az_play_button, shadowOf(activity.findViewById(R.id.play_pause_button).getBackground()).getCreatedFromResId());
        assertEquals(0, ((ListView) row("Clear").getRootView().findViewById(R.id.cover_queue_flipper).findViewById(android.R.id.list)).getCount());
    }

    @Test
    public void notificationMediaButtonsAndAudioFocus() throws Exception {
        start();
        openFeatured(1, "Tizita");
        click("Play all");
        waitPlaying(101);

        // Starting playback asks for the notification service. The test builds that service from
        // the recorded intent and reads its foreground notification.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(PlayerNotificationService.class.getName(), started.getComponent().getClassName());
        ServiceController<PlayerNotificationService> service = Robolectric.buildService(PlayerNotificationService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Tizita", notification.extras.getString(Notification.EXTRA_TITLE));

        // Media keys reach the player through broadcasts: play/pause stops, play resumes 101, next
        // moves to 102.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitFor(() -> player().getPlayMode() == Player.PlayModeEnum.STOPPED);
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        waitPlaying(101);
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        waitPlaying(102);

        // The listener from the last audio focus request is called directly: a transient loss
        // stops playback and a gain resumes the same song.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitFor(() -> player().getPlayMode() == Player.PlayModeEnum.STOPPED);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitPlaying(102);

        // Started again (a second play, or a sticky restart), the service still lets its Wi-Fi lock go when it ends.
        service.startCommand(0, 2).destroy();
        // The private wifiLock is read by reflection, since only its held state shows whether the
        // service released it.
        java.lang.reflect.Field wifiLock = PlayerNotificationService.class.getDeclaredField("wifiLock");
        wifiLock.setAccessible(true);
        assertFalse(((android.net.wifi.WifiManager.WifiLock) wifiLock.get(service.get())).isHeld());
    }

    private void press(int keyCode) {
        // The receiver is addressed by class name, so the broadcast goes only to it. Only a
        // key-down event is sent.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setClassName(activity, "com.lanrodex.arifzefen.audio.AudioBroadcastReceiver")
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.sendBroadcast(intent);
        idle();
    }

    @Test
    public void leavingSavesTheQueueAndTheNextStartRestoresIt() throws Exception {
        start();
        openFeatured(1, "Tizita");
        click("Add all");
        waitFor(() -> queue().equals("101,102"));
        // Destroying the activity is what makes the queue get saved. A fresh process and server
        // then start the app again, and the same two ids must come back in order.
        controller.pause().stop().destroy();

        freshProcessAndServer();
        start();
        waitFor(() -> queue().equals("101,102"));
    }
}
