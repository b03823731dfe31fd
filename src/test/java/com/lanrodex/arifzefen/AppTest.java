/*
 * Gives each UI test a fresh app and a small driver. Setup clears singletons and app flags, resets
 * the stub server and makes Robolectric's media player accept its stream URLs. The helpers then
 * launch the activity, find views by their shown text, click, tap or swipe them and poll
 * conditions. Background threads run in real time, while the main looper moves only when a helper
 * idles or advances it, so every action is followed by idle, settle, later or waitFor.
 */
package com.lanrodex.arifzefen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrodex.arifzefen.activity.AZTopActivity;
import com.lanrodex.arifzefen.audio.Player;
import com.lanrodex.arifzefen.audio.VolumeControl;
import com.lanrodex.arifzefen.data.AZGlobals;
import com.lanrodex.arifzefen.service.NetworkConnectivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Starts the app the way Android does, against the stub server, and drives it as a user would.
 */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {
    /** Robolectric, with the app's org.apache.http (httpclient 4.5) whole instead of mixed with android-all's old copy. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws org.junit.runners.model.InitializationError {
            super(testClass);
        }

        @Override
        protected org.robolectric.internal.bytecode.InstrumentationConfiguration createClassLoaderConfig(org.junit.runners.model.FrameworkMethod method) {
            // Built on the parent's configuration for each test method, with only this one package
            // left out of Robolectric's own loading.
            return new org.robolectric.internal.bytecode.InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http").build();
        }
    }

    protected static final String SERVER = "https://www.musicapp.example/";
    protected ActivityController<AZTopActivity> controller;
    protected AZTopActivity activity;

    @Before
    public void freshProcessAndServer() throws Exception {
        // The app's singletons live as long as its process; each test starts as a new process.
        for (Class<?> c : new Class<?>[] {Player.class, UserManager.class, NetworkConnectivity.class, VolumeControl.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                // Picks out the static field that holds the class's own instance and sets it to
                // null.
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Static flags in Constants and AZTopActivity also survive between tests, so each is set
        // back to the values these tests expect.
        Constants.FIRST_RUN = false;
        Constants.GRANT_ACCESS = true;
        Constants.FLASHAD_IMAGE_URL = Constants.FLASHAD_CLICK_URL = null;
        Constants.LOCATION_REGION = 0;
        Constants.LOCATION_UPDATE_ATTEMPT_COUNT = 0;
        Constants.NETWORK_TYPE = Constants.NETWORK_TYPE_CELL;
        AZTopActivity.isVisible = false;
        AZTopActivity.FIRST_VISIBLE = true;
        // Puts the stub server back in its starting state before the app talks to it.
        server("stub/reset", null);
        // The host's part: Robolectric's media player is told that the server's streams play.
        java.lang.reflect.Field url = DataSource.class.getDeclaredField("dataSource");
        url.setAccessible(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                // DataSource keeps its URL in a private field. A song stream from the stub gets a
                // 200000 ms duration with no preparation delay; any other source gets no info.
                return ((String) url.get(source)).startsWith(SERVER + "json/v3/getSong.php") ? new ShadowMediaPlayer.MediaInfo(200000, 0) : null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Launches the app and waits for its first syncs (types 1 and 0) to end. */
    protected void start() {
        controller = Robolectric.buildActivity(AZTopActivity.class).setup();
        activity = controller.get();
        // Both the home screen's Love Songs text and a stored sync timestamp must appear, so the
        // test begins only after the first sync has written its result.
        waitFor(() -> find("Love Songs") != null && !globals().getValue("lastSyncedTimestamp", "").isEmpty());
        settle();
    }

    /** Lets work that background threads have just handed on reach the main looper. */
    protected void settle() {
        // Five rounds of 40 ms real sleep, about 200 ms in all, each followed by idling the looper
        // so that posts made in the meantime run.
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** A condition that may read the stub server. */
    protected interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected void waitFor(Condition condition) {
        // A wall-clock limit of 15 s, polled every 20 ms; a condition that throws fails the test
        // at once.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            boolean holds;
            try {
                holds = condition.holds();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            if (holds) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The failure message lists every shown text, to show where the app stopped.
        fail("timed out; the screen shows " + texts());
    }

    protected void idle() {
        // Runs only tasks that are already due, without moving the looper's clock; later moves the
        // clock so that delayed posts run too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected View root() {
        return activity.getWindow().getDecorView();
    }

    /** The first shown view whose text is the given one. */
    protected View find(String text) {
        List<View> found = new ArrayList<>();
        collect(root(), text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every text the screen shows. */
    protected List<String> texts() {
        List<View> found = new ArrayList<>();
        collect(root(), null, found);
        List<String> result = new ArrayList<>();
        for (View view : found) {
            result.add(((TextView) view).getText().toString());
        }
        return result;
    }

    private static void collect(View view, String text, List<View> found) {
        // Hidden groups are still walked, but their children are not shown either, so none of them
        // is collected.
        if (view instanceof TextView && (text == null || text.equals(((TextView) view).getText().toString())) && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    protected void click(View view) {
        // performClick calls the listener without touch events, so it bypasses any gesture
        // detector; tap and swipe cover those.
        view.performClick();
        idle();
    }

    protected void click(String text) {
        View view = find(text);
        if (view == null) {
            fail("no view shows " + text);
        }
        click(view);
    }

    /** A finger's tap on a list row, which its gesture detector reads. */
    protected void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Down and up land at the same point 50 ms apart, well short of a long press, so a
        // detector reads a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    protected void swipe(View view) {
        long t = SystemClock.uptimeMillis();
        // The finger moves from x 300 to x 10 in 40 ms while y drifts by only 4, so the horizontal
        // speed far exceeds the vertical and a fling reads as a horizontal swipe.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 12, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, 14, 0));
        idle();
    }

    /** The row of a list, or the clickable view, that holds the given text. */
    protected View row(String text) {
        View view = find(text);
        // Climbs from the text to the first ancestor that has a click listener or whose parent is
        // an AdapterView, that is, a list row.
        while (view != null && !view.hasOnClickListeners() && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        if (view == null) {
            fail("no row shows " + text);
        }
        return view;
    }

    /** Taps a row of a list: its cell where it has one, which reads gestures, else the row. */
    protected void tapRow(String text) {
        View row = row(text);
        View cell = row.findViewById(R.id.cell);
        // A row with a cell takes taps through a gesture detector there, which performClick would
        // bypass.
        if (cell != null) {
            tap(cell);
        } else {
            click(row);
        }
    }

    /** Signs in through the drawer's Login row. */
    protected void signIn(String email, String password) {
        click("Menu");
        tapRow("Login");
        later(500);
        fillSignIn(email, password);
        // Waits until the user is signed on and the form is gone, then lets handed-on work and 600
        // ms of delayed posts run.
        waitFor(() -> UserManager.sharedUserManager().userLoggedOn() && find("Forgot password?") == null);
        settle();
        later(600);
    }

    protected void fillSignIn(String email, String password) {
        // The form must be showing before its fields are filled.
        waitFor(() -> find("Forgot password?") != null);
        ((TextView) activity.findViewById(R.id.username)).setText(email);
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        click("Sign in");
    }

    /** Opens a featured list on the home screen, as a tap on it does. */
    protected void openFeatured(int position, String firstSong) {
        android.widget.Gallery featured = activity.findViewById(R.id.featured);
        // No view is passed, and the position also serves as the item id.
        featured.performItemClick(null, position, position);
        waitFor(() -> find(firstSong) != null);
        later(500);
    }

    /** Opens the context menu of a song row. */
    protected void openMenu(String song) {
        click(row(song));
        later(500);
    }

    protected static JSONObject server(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        if (form != null) {
            // With a form, the request becomes a POST carrying the form as UTF-8 bytes; without
            // one, it is a GET.
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next returns the whole body
            // as one token.
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    protected static AZGlobals globals() {
        return AZGlobals.sharedInstance();
    }
}
