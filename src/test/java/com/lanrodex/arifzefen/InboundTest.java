/*
 * Checks how the app reacts to input from outside: network changes, push messages, browser deep
 * links, location fixes and pushed count updates. A push is replayed the way Android delivers it,
 * first the broadcast and then the service the receiver asked for, run by hand. The push counts as
 * handled once the stub server lists its id among impressions. The stub's state JSON also gives
 * the device registered under this install's UUID, with its push token, region and latitude.
 * Location cases feed fixes either through the location manager shadow or straight into the
 * activity, then read the saved region and the request interval.
 */
package com.lanrodex.arifzefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Browser;
import android.widget.TextView;

import com.lanrodex.arifzefen.activity.AZTopActivity;
import com.lanrodex.arifzefen.audio.Player;
import com.lanrodex.arifzefen.data.AZDatabase;
import com.lanrodex.arifzefen.inbound.GcmIntentService;
import com.lanrodex.arifzefen.location.LocationHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

/** Connectivity, push, deep links, location and counts. */
public class InboundTest extends AppTest {

    private void network(boolean connected, int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected flag sets both the detailed and the coarse state. The type selects Wi-Fi
        // or mobile, the subtype is 0, and the network is marked available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // Five seconds are run after each change so the app's handling of it can take place.
        later(5000);
    }

    private String modalTitle() {
        return ((TextView) activity.findViewById(R.id.modal_header_title)).getText().toString();
    }

    /** Android's part of a push: the broadcast, then the service that the receiver starts. */
    private void push(String type, String entityId, String pushId) throws Exception {
        // The GCM receive action, restricted to the app's package, carries the push type, entity
        // id and push id, plus a fixed title and message.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName())
                .putExtra("type", type).putExtra("eId", entityId).putExtra("pId", pushId)
                .putExtra("title", "News").putExtra("message", "Listen now");
        activity.sendBroadcast(push);
        idle();
        // The receiver only requests the service. The recorded start intent is therefore checked
        // and then run through a built GcmIntentService.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        // Wrapping the id in quotes matches it as a whole JSON string, so "41" is not satisfied by
        // "141".
        waitFor(() -> impressions().contains("\"" + pushId + "\""));
        settle();
    }

    private static String impressions() throws Exception {
        return server("stub/state", null).getJSONArray("impressions").toString();
    }

    private JSONObject device() throws Exception {
        // optJSONObject gives null until a device is registered under this install's UUID, which
        // lets callers poll on device() != null.
        return server("stub/state", null).getJSONObject("devices").optJSONObject(globals().getUUID());
    }

    @Test
    public void bannerFollowsTheNetworkAndPlaybackEndedOfflineResumes() {
        start();
        network(false, ConnectivityManager.TYPE_WIFI);
        assertNotNull(find("No network connection"));
        network(true, ConnectivityManager.TYPE_WIFI);
        later(1000);
        assertEquals(null, find("No network connection"));
        // Constants.NETWORK_TYPE is a static value that follows the active network's type: Wi-Fi
        // here, cell after the next change.
        assertEquals(Constants.NETWORK_TYPE_WIFI, Constants.NETWORK_TYPE);
        network(true, ConnectivityManager.TYPE_MOBILE);
        assertEquals(Constants.NETWORK_TYPE_CELL, Constants.NETWORK_TYPE);

        openFeatured(1, "Tizita");
        click("Play all");
        waitFor(() -> Player.sharedPlayer().getPlayMode() == Player.PlayModeEnum.PLAYING);
        network(false, ConnectivityManager.TYPE_MOBILE);
        // After 200 s offline the played time reads "3:..." (200 s is 3:20), so playback kept
        // advancing without a network.
        later(200000);
        TextView played = activity.findViewById(R.id.time_played);
        assertTrue(played.getText().toString().startsWith("3:"));
        network(true, ConnectivityManager.TYPE_MOBILE);
        later(6000);
        // Six seconds after reconnecting, the played time is under a minute again. The text is
        // passed as the failure message.
        assertTrue(played.getText().toString(), played.getText().toString().matches("0:\\d\\d"));
    }

    @Test
    public void pushesSyncThenRouteInTheAppOrPostANotification() throws Exception {
        start();
        // The push token is stored locally first, then the stub must hold a device whose tmid
        // equals it.
        waitFor(() -> !globals().getValue("registration_id", "").isEmpty());
        waitFor(() -> device() != null);
        assertEquals(globals().getValue("registration_id", ""), device().getString("tmid"));

        // In the foreground, an "art" push for entity 2 opens that artist in a modal. The
        // service's wake lock must be released by then.
        push("art", "2", "41");
        waitFor(() -> "Bereket Tesfaye".equals(modalTitle()));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        activity.onBackPressed();
        later(600);

        // A "pl" push opens the list in a modal titled with the push's own title, "News".
        push("pl", "6", "42");
        waitFor(() -> "News".equals(modalTitle()) && find("Yene Konjo") != null);
        activity.onBackPressed();
        later(600);

        // While paused, the push posts a notification whose id is the push id, 43, instead of
        // opening a modal.
        controller.pause();
        push("art", "1", "43");
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).getNotification(43) != null);
        Notification notification = shadowOf(notifications).getNotification(43);
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE));
        controller.resume();
        // Delivering the notification's saved intent to the resumed activity opens artist 1.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        waitFor(() -> "Abeba Lemma".equals(modalTitle()));
        // Splitting the impressions array text on "43" in quotes gives 3 pieces when it occurs
        // twice. For example, [...,"43","43"] splits into the part before, "," and "]".
        waitFor(() -> impressions().split("\"43\"").length == 3);
    }

    @Test
    public void countsPushUpdatesLikesAndPlaysAndItsTimestamp() throws Exception {
        start();
        // A like for song 104 is registered with the stub before the "cnt" push. The local song is
        // then polled until it holds the stub's like and play counts.
        server("sync/v3/android/syncLikeFlag.php", "song_id=104&like_flag=1");
        push("cnt", "0", "51");
        waitFor(() -> AZDatabase.instance(activity).getSong(104).getLikesCount() == 9);
        assertEquals(55, AZDatabase.instance(activity).getSong(104).getPlayedCount());
        // The 2015 default applies only when the key is missing, so this asserts that a counts
        // timestamp was stored and is not from 2015.
        assertFalse(globals().getValue("lastCountsSyncedTimestamp", "2015-06-01 12:00:00").startsWith("2015"));
    }

    @Test
    public void deepLinksSyncThenOpenSongsArtistOrList() {
        start();
        // A song link lists two ids and a title. The modal takes that title and shows both songs.
        link("Zikister://Zikister.com/song/101,104?title=Mix");
        waitFor(() -> "Mix".equals(modalTitle()) && find("Anchihoye") != null);
        activity.onBackPressed();
        later(600);
        link("Zikister://Zikister.com/artist/2");
        waitFor(() -> "Bereket Tesfaye".equals(modalTitle()) && find("1 album, 2 songs") != null);
        activity.onBackPressed();
        later(600);
        link("Zikister://Zikister.com/list/7");
        waitFor(() -> "Party Starters".equals(modalTitle()) && find("Bati") != null);
    }

    /** A link opened from a browser, which names itself in the intent. */
    private void link(String uri) {
        // EXTRA_APPLICATION_ID names a browser package as the sender of the view intent.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).putExtra(Browser.EXTRA_APPLICATION_ID, "com.android.chrome"));
        idle();
    }

    @Test
    public void locationFixesAreSavedWithTheirRegionAndSentWithRequests() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // A last known fix is set before start, so the first launch already has a location to turn
        // into a region and report to the stub.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(9.03, 38.74));
        start();
        assertEquals("4", globals().getValue("region", ""));
        waitFor(() -> device() != null && "4".equals(device().getString("region")));
        assertEquals("9.03", device().getString("latitude"));

        // A new fix changes the saved region from "4" to "2" and also sets the static
        // Constants.LOCATION_REGION.
        shadowOf(locations).simulateLocation(fix(48.85, 2.35));
        idle();
        assertEquals("2", globals().getValue("region", ""));
        assertEquals(2, Constants.LOCATION_REGION);
        // After a real fix, updates are asked for hourly.
        assertEquals(3600000, shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER).get(0).getIntervalMillis());
    }

    @Test
    public void regionsFollowTheMapAndMissedFixesChangeTheSampling() throws Exception {
        // Region mapping is checked without the activity. A point on the equator at 38° east is
        // expected as REST_OF_THE_WORLD, and a null fix as UNKNOWN.
        assertEquals(LocationHelper.Region.EAST_AFRICA, LocationHelper.getRegionForLocation(fix(-1.29, 36.82)));
        assertEquals(LocationHelper.Region.REST_OF_AFRICA, LocationHelper.getRegionForLocation(fix(6.5, 3.4)));
        assertEquals(LocationHelper.Region.ISRAEL, LocationHelper.getRegionForLocation(fix(31.77, 35.21)));
        assertEquals(LocationHelper.Region.NORTH_AMERICA, LocationHelper.getRegionForLocation(fix(40.7, -74.0)));
        assertEquals(LocationHelper.Region.REST_OF_THE_WORLD, LocationHelper.getRegionForLocation(fix(35.68, 139.69)));
        assertEquals(LocationHelper.Region.REST_OF_THE_WORLD, LocationHelper.getRegionForLocation(fix(0, 38.0)));
        assertEquals(LocationHelper.Region.UNKNOWN, LocationHelper.getRegionForLocation(null));

        start();
        // The activity's private locationRequest is read by reflection so its interval can be
        // checked after each callback.
        java.lang.reflect.Field field = AZTopActivity.class.getDeclaredField("locationRequest");
        field.setAccessible(true);
        com.google.android.gms.location.LocationRequest request = (com.google.android.gms.location.LocationRequest) field.get(activity);
        // Fifty null fixes in a row leave the interval at 20000 ms. The 51st switches it to
        // hourly, and the 52nd goes back to 20000. A real fix then sets hourly again and resets
        // the attempt count to 0.
        for (int i = 0; i < 50; i++) {
            activity.onLocationChanged(null);
        }
        assertEquals(20000, request.getInterval());
        activity.onLocationChanged(null);
        assertEquals(3600000, request.getInterval());
        activity.onLocationChanged(null);
        assertEquals(20000, request.getInterval());
        activity.onLocationChanged(fix(9.03, 38.74));
        assertEquals(3600000, request.getInterval());
        assertEquals(0, Constants.LOCATION_UPDATE_ATTEMPT_COUNT);
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The current time is set so the fix is recent.
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
