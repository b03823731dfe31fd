/*
 * Drives the app's top activity under Robolectric through its first launch and catalog sync, a
 * sync the server denies or refuses, the regional flash ad, the featured galleries, top lists,
 * genres, random songs, the artist pages, search and the navigation drawer. Each test starts the
 * activity and acts on views found by their visible text or id. It then asserts on what is on
 * screen, on the AZDatabase singleton, on stored globals and on the shared Player. Conditions are
 * polled with waitFor and the clock is moved with later, so each check runs only once the
 * asynchronous work it needs has happened.
 */
package com.lanrodex.arifzefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;

import com.lanrodex.arifzefen.activity.AZTopActivity;
import com.lanrodex.arifzefen.audio.Player;
import com.lanrodex.arifzefen.data.AZDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Start, sync, browsing, search and navigation. */
public class BrowseTest extends AppTest {

    @Test
    public void startShowsHomeWithLoadingRowsUntilTheFirstSync() {
        // Sending AsyncTask work to a paused executor holds back the first sync, so the home
        // screen can be seen in its loading state before any catalog exists.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        controller = Robolectric.buildActivity(AZTopActivity.class).setup();
        activity = controller.get();
        // Nothing on the paused executor has run yet, so rows still read "Loading...". A user
        // record at id 0 is already in the database at this point.
        idle();
        assertTrue(texts().contains("Loading..."));
        assertNotNull(AZDatabase.instance(activity).getUser(0));

        // runAll returns how many queued tasks it ran, which is never negative, so the first
        // clause is always true. Its only job is to drain pending background work on every poll
        // before looking for a featured title.
        waitFor(() -> background.runAll() >= 0 && find("Love Songs") != null);
        List<String> texts = texts();
        assertTrue(texts.containsAll(List.of("Zikister", "Top Lists", "Genre", "Surprise Me")));
        // Once the sync has filled the rows, no text may start with "Loading", even with leading
        // spaces trimmed.
        assertFalse(texts.stream().anyMatch(t -> t.trim().startsWith("Loading")));

        // Home shows after one Menu press. The second press comes before Playing, which opens the
        // screen that carries a Back control.
        click("Menu");
        assertNotNull(find("Home"));
        click("Menu");
        click("Playing");
        assertNotNull(find("Back"));
    }

    @Test
    public void firstSyncStoresTheCatalogAndAdvancesTheTimestamp() {
        start();
        AZDatabase db = AZDatabase.instance(activity);
        // The counts below are read only after the stored sync timestamp equals the value the
        // first sync records.
        waitFor(() -> "2016-02-08 09:00:00".equals(globals().getValue("lastSyncedTimestamp", "")));
        assertEquals(3, db.getAllArtists().size());
        // Asking for 50 random songs is more than exist, so the size is the whole song count, 4.
        assertEquals(4, db.getRandomSongs(50).size());
        assertEquals(2, db.getGlobalPlaylists(Constants.GlobalPlaylistType.ARIFLIST).size());
        // Index 1 depends on the order in which the database returns language playlists.
        assertEquals("Tigrinya", db.getGlobalPlaylists(Constants.GlobalPlaylistType.LANGUAGE).get(1).getTitle());
        assertEquals("false", globals().getValue(Constants.FIRST_RUN_KEY, ""));
        assertTrue(Player.sharedPlayer().canPlay());
    }

    @Test
    public void accessDeniedBySyncDisablesThePlayer() {
        start();
        // Signing in with the blocked account runs another sync. Its denial is seen only through
        // the player no longer being able to play.
        signIn("blocked@musicapp.example", "secret1");
        waitFor(() -> !Player.sharedPlayer().canPlay());
        openFeatured(1, "Tizita");
        click("Play all");
        settle();
        // Play all still loads the list's two songs into the queue, even though the play mode
        // never leaves STOPPED.
        assertEquals(Player.PlayModeEnum.STOPPED, Player.sharedPlayer().getPlayMode());
        assertEquals(2, Player.sharedPlayer().getQueue().size());
    }

    @Test
    public void aFailedSyncLeavesTheCatalogAndGalleriesAsTheyWere() throws Exception {
        start();
        // The stub is told to refuse the sync path, so the sync started by the sign-in below
        // fails.
        server("stub/down", "path=/sync/v3/android/sync.php");
        signIn("demo@musicapp.example", "secret1");
        // The stub's state lists each refused request, so a non-empty array proves the failed sync
        // was attempted.
        waitFor(() -> server("stub/state", null).getJSONArray("refused").length() > 0);
        settle();
        // The timestamp, artist count, featured count and home gallery all keep their first-sync
        // values, so the failed attempt neither applied nor cleared anything.
        assertEquals("2016-02-08 09:00:00", globals().getValue("lastSyncedTimestamp", ""));
        assertEquals(3, AZDatabase.instance(activity).getAllArtists().size());
        assertEquals(3, AZDatabase.instance(activity).getGlobalPlaylists(Constants.GlobalPlaylistType.FEATURED).size());
        assertNotNull(find("Love Songs"));
    }

    @Test
    public void flashAdForTheRegionShowsAndATapOpensItsLink() {
        // The region is stored before start so the first launch reads it when choosing the flash
        // ad.
        RuntimeEnvironment.getApplication().getSharedPreferences("defaultUserSettings", 0).edit().putString("region", "4").commit();
        start();
        View ad = activity.findViewById(R.id.splash_image_view);
        waitFor(() -> ad.isShown());
        // Back only hides the ad. The activity must keep running.
        activity.onBackPressed();
        assertFalse(ad.isShown());
        assertFalse(activity.isFinishing());

        signIn("demo@musicapp.example", "secret1");
        waitFor(() -> ad.isShown());
        // The tap goes to the ad's parent view. It hides the ad and starts an activity viewing the
        // song link on the test server.
        click((View) ad.getParent());
        assertFalse(ad.isShown());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SERVER + "openSong.php?sids=101", opened.getDataString());
    }

    @Test
    public void featuredAndSuperFeaturedItemsOpenTheirSongsOrArtist() {
        start();
        Gallery featured = activity.findViewById(R.id.featured);
        // performItemClick with no view, position 1 and id 1 opens the second featured item, a
        // song list with Tizita and Ambassel.
        featured.performItemClick(null, 1, 1);
        waitFor(() -> find("Tizita") != null);
        assertNotNull(find("Ambassel"));

        // Back returns home. Waiting for the featured title makes sure home is showing again
        // before the next gallery click.
        activity.onBackPressed();
        waitFor(() -> find("Love Songs") != null);
        Gallery superFeatured = activity.findViewById(R.id.superfeatured);
        // Position 0 of the super-featured gallery opens an artist, recognised by its bio.
        // Position 1 further down opens a song list.
        superFeatured.performItemClick(null, 0, 0);
        waitFor(() -> find("Singer and songwriter from Addis Ababa.") != null);

        activity.onBackPressed();
        waitFor(() -> find("Love Songs") != null);
        superFeatured.performItemClick(null, 1, 1);
        waitFor(() -> find("Top Picks") != null);
        assertNotNull(find("Gondar"));
    }

    @Test
    public void topListsOpenTheirSongs() {
        start();
        click(row("Top Lists"));
        waitFor(() -> find("DJ HITS") != null);
        tapRow("Most Played");
        waitFor(() -> find("Most Played") != null && find("Ambassel") != null);
        List<String> texts = texts();
        // indexOf gives -1 for a missing title, so these checks also fail if Anchihoye or Tizita
        // is absent. Most Played must list Ambassel, then Anchihoye, then Tizita.
        assertTrue(texts.indexOf("Ambassel") < texts.indexOf("Anchihoye"));
        assertTrue(texts.indexOf("Anchihoye") < texts.indexOf("Tizita"));

        activity.onBackPressed();
        waitFor(() -> find("DJ Mix") != null);
        tapRow("DJ Mix");
        waitFor(() -> find("Yene Konjo") != null);
        assertNotNull(find("Lalibela"));
    }

    @Test
    public void genresOpenAlbumsCollectionsFirstAndLanguagesOpenSongs() {
        start();
        click(row("Genre"));
        waitFor(() -> find("LANGUAGES") != null);
        tapRow("Ethio Jazz");
        waitFor(() -> find("Collection") != null);
        List<String> texts = texts();
        // In a genre, the collection row comes before the album Roots.
        assertTrue(texts.indexOf("Collection") < texts.indexOf("Roots"));
        tapRow("Collection");
        waitFor(() -> find("Harar Nights") != null);
        // A collection lists only its own songs, so Lalibela, which appears under DJ Mix, is not
        // shown.
        assertNull(find("Lalibela"));

        // Two backs leave the collection and the genre's album list, landing on the genre screen,
        // whose LANGUAGES section includes Amharic.
        activity.onBackPressed();
        activity.onBackPressed();
        waitFor(() -> find("Amharic") != null);
        tapRow("Amharic");
        waitFor(() -> find("Anchihoye") != null);
        assertNotNull(find("Tizita"));
    }

    @Test
    public void surpriseMeShowsRandomSongs() {
        start();
        click(row("Surprise Me"));
        waitFor(() -> find("Surprise Me") != null && find("Play all") != null);
        // The choice is random, so only one of the four expected titles has to show. Gondar must
        // never be among them.
        long shown = texts().stream().filter(t -> List.of("Tizita", "Ambassel", "Bati", "Anchihoye").contains(t)).count();
        assertTrue(shown > 0);
        assertNull(find("Gondar"));
    }

    @Test
    public void artistsListOpensTheDetailAndItsAlbums() {
        start();
        click("Menu");
        tapRow("Artists");
        later(500);
        waitFor(() -> find("Selam Band") != null);
        // The list holding the artist rows has an adapter that is a SectionIndexer. It must offer
        // three sections for the three artists.
        assertEquals(3, ((android.widget.SectionIndexer) ((android.widget.ListView) row("Selam Band").getParent())
                .getAdapter()).getSections().length);
        click(row("Abeba Lemma"));
        waitFor(() -> find("2 albums, 3 songs") != null);
        assertNotNull(find("Singer and songwriter from Addis Ababa."));
        // Homepage and Events each start an activity viewing an artist URL on the test server.
        // They are read back in order with getNextStartedActivity.
        click("Homepage");
        assertEquals(SERVER + "artists/abeba", shadowOf(activity).getNextStartedActivity().getDataString());
        click("Events");
        assertEquals(SERVER + "events/abeba", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNotNull(find("All Songs"));
        // Opening the album Memories lists only its songs: Tizita and Ambassel, but not Bati.
        click(row("Memories"));
        waitFor(() -> find("Tizita") != null);
        assertNotNull(find("Ambassel"));
        assertNull(find("Bati"));
    }

    @Test
    public void searchFindsSongsAndArtistsAndAShortQueryResets() {
        start();
        click("Menu");
        tapRow("Search");
        later(500);
        waitFor(() -> activity.findViewById(R.id.search_entry) != null);
        EditText entry = activity.findViewById(R.id.search_entry);
        // After a second, the two-letter query "Ba" shows a summary line and both matches.
        entry.setText("Ba");
        later(1000);
        waitFor(() -> find("Found 1 song and 1 artist.") != null);
        assertNotNull(find("Bati"));
        assertNotNull(find("Selam Band"));

        // A single letter clears the previous result line rather than searching.
        entry.setText("B");
        idle();
        assertNull(find("Found 1 song and 1 artist."));

        entry.setText("Ab");
        // Both the editor action and an Enter key press are sent for "Ab". Only the single artist
        // result is then checked.
        entry.onEditorAction(0);
        entry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> find("Found 1 artist.") != null);
        click(row("Abeba Lemma"));
        waitFor(() -> find("2 albums, 3 songs") != null);
    }

    @Test
    public void drawerRowsNavigateAndBackClosesInOrder() {
        start();
        click("Menu");
        // The version line is visible only while the drawer is open. Half a second after choosing
        // Genre it has gone.
        assertNotNull(find("Version 3.0 (3189d48)"));
        tapRow("Genre");
        waitFor(() -> find("LANGUAGES") != null);
        later(500);
        assertNull(find("Version 3.0 (3189d48)"));

        click("Menu");
        tapRow("Home");
        later(500);
        waitFor(() -> find("Surprise Me") != null);

        click("Menu");
        tapRow("Login");
        later(500);
        waitFor(() -> find("Forgot password?") != null);
        // Back closes the login screen, and 600 ms later its password link is gone.
        activity.onBackPressed();
        later(600);
        assertNull(find("Forgot password?"));

        click("Menu");
        tapRow("Share App");
        // The test install does not come from Google Play, so Share App and Rate Zikister show
        // this toast instead of opening the store.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This is not a Google Play install app"));
        later(500);
        click("Menu");
        tapRow("Rate Zikister");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This is not a Google Play install app"));
        later(500);
        click("Menu");
        tapRow("Feedback");
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        // Feedback starts a chooser wrapping a SEND intent.
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) feedback.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        later(500);
        click("Playing");
        assertNotNull(find("Back"));
        activity.onBackPressed();
        assertNull(find("Back"));

        click(row("Top Lists"));
        waitFor(() -> find("DJ HITS") != null);
        activity.onBackPressed();
        waitFor(() -> find("Surprise Me") != null);

        // Songs are started directly on the player, so Back at home meets a playing player and
        // asks whether to stop the music.
        Player.sharedPlayer().replaceAll(AZDatabase.instance(activity).getRandomSongs(2), true);
        waitFor(() -> Player.sharedPlayer().getPlayMode().isPlaying());
        activity.onBackPressed();
        assertEquals("Stop Music?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Confirming finishes the activity. Destroying it afterwards still leaves the shared
        // player reporting that it plays.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(Player.sharedPlayer().getPlayMode().isPlaying());
    }
}
