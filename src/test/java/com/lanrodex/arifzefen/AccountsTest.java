/*
 * Drives account flows end to end against the stub server: sign-in, sign-up, password reset, the
 * My Playlists screen and saving a list's songs to a named playlist. Each test starts the app,
 * opens screens from the drawer's Menu, fills fields and clicks as a user would. It then checks
 * the error line, toasts, the local database and the server's recorded state. User 7 is the demo
 * account signed in throughout.
 */
package com.lanrodex.arifzefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.lanrodex.arifzefen.data.AZDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Accounts, my playlists and saving to a playlist. */
public class AccountsTest extends AppTest {

    private String error() {
        TextView error = activity.findViewById(R.id.error_text);
        // Returns null while the error line is hidden, so a wait for a message passes only once
        // that message is shown.
        return error.isShown() ? error.getText().toString() : null;
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private JSONObject serverUser(int id) throws Exception {
        // Reads the stub's whole state and scans its users array; returns null when no user has
        // that id.
        org.json.JSONArray users = server("stub/state", null).getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getInt("id") == id) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Blank fields fail at once without a server call, so the first check needs no wait, while a
     * wrong password needs the round trip. After logout, the sign-in form comes back filled with
     * the last email used.
     */
    @Test
    public void signInRejectsBlanksAndWrongPasswordsAndRemembersTheEmail() {
        start();
        click("Menu");
        tapRow("Login");
        later(500);
        fillSignIn("", "");
        assertEquals("Enter valid email or/and password. Please try again", error());
        fillSignIn("demo@musicapp.example", "wrong");
        waitFor(() -> "Invalid email or/and password. Please try again".equals(error()));
        fillSignIn("demo@musicapp.example", "secret1");
        waitFor(() -> UserManager.sharedUserManager().getUserId() == 7 && find("Forgot password?") == null);
        later(600);

        click("Menu");
        assertNotNull(find("Logout"));
        tapRow("Logout");
        assertEquals("You've been logged out", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.sharedUserManager().userLoggedOn());
        later(500);

        click("Menu");
        tapRow("Login");
        later(500);
        assertEquals("demo@musicapp.example", ((TextView) activity.findViewById(R.id.username)).getText().toString());
    }

    /**
     * All five local errors come back in one message. Once they are fixed, the request reaches the
     * server, which rejects the taken email; a fresh email then registers and signs in. The stub's
     * record shows the email and the F from the female button, and signing back in with the spaced
     * password gives the same user id.
     */
    @Test
    public void signUpListsEveryErrorThenShowsTheServersReasonThenRegisters() throws Exception {
        start();
        click("Menu");
        tapRow("Login");
        later(500);
        click("Sign up");
        type(R.id.username, "not-an-email");
        type(R.id.password, "abc");
        type(R.id.repeat_password, "abd");
        type(R.id.year_birth, "87");
        click("Register");
        assertEquals("Please fix the following error(s) and try again:\nA valid email address is required\n"
                + "A valid password with at least five characters long\nPasswords do not match\n"
                + "Year of birth must be four numeric digits\nSelect a gender", error());

        type(R.id.username, "demo@musicapp.example");
        type(R.id.password, " hello5 ");
        type(R.id.repeat_password, " hello5 ");
        type(R.id.year_birth, "1990");
        click(activity.findViewById(R.id.female));
        click("Register");
        waitFor(() -> "This email is already registered.".equals(error()));

        type(R.id.username, "new@musicapp.example");
        click("Register");
        waitFor(() -> UserManager.sharedUserManager().userLoggedOn() && find("Register") == null);
        JSONObject user = serverUser(UserManager.sharedUserManager().getUserId());
        assertEquals("new@musicapp.example", user.getString("email"));
        assertEquals("F", user.getString("gender"));

        // The password is sent as it was registered, spaces and all.
        later(600);
        click("Menu");
        tapRow("Logout");
        later(500);
        signIn("new@musicapp.example", " hello5 ");
        assertEquals(user.getInt("id"), UserManager.sharedUserManager().getUserId());
    }

    /**
     * The address is checked locally before anything is sent; a valid one closes the reset form
     * once the request ends.
     */
    @Test
    public void forgotPasswordSendsTheEmail() {
        start();
        click("Menu");
        tapRow("Login");
        later(500);
        click("Forgot password?");
        type(R.id.username, "nobody");
        click("Reset password");
        assertEquals("A valid email address required", error());
        type(R.id.username, "demo@musicapp.example");
        click("Reset password");
        waitFor(() -> find("Reset password") == null);
    }

    /**
     * The sign-in form appears first, then the two lists. Liking song 103 through the database
     * changes what My Top Likes shows. A swipe on the Road Songs cell reveals its remove button,
     * whose click drops the list both locally and on the server; logout then returns to the home
     * screen.
     */
    @Test
    public void myPlaylistsNeedASignInThenOpenLikesAndPlaylistsAndRemoveOne() throws Exception {
        start();
        click("Menu");
        tapRow("My Playlists");
        later(500);
        fillSignIn("demo@musicapp.example", "secret1");
        waitFor(() -> find("MY PLAYLISTS") != null && find("Road Songs") != null);
        later(600);
        assertNotNull(find("2 songs"));

        tapRow("Road Songs");
        waitFor(() -> find("Anchihoye") != null);
        activity.onBackPressed();
        waitFor(() -> find("My Top Likes") != null);

        AZDatabase.instance(activity).likeSong(103, true);
        tapRow("My Top Likes");
        waitFor(() -> find("Bati") != null);
        assertNull(find("Tizita"));
        activity.onBackPressed();
        waitFor(() -> find("Road Songs") != null);

        View road = row("Road Songs");
        swipe(road.findViewById(R.id.cell));
        click(road.findViewById(R.id.remove_button));
        waitFor(() -> find("Road Songs") == null);
        // User 7 had only this one stored playlist, so the local list ends up empty.
        assertTrue(AZDatabase.instance(activity).getUserPlaylists(7).isEmpty());
        waitFor(() -> !serverUser(7).getJSONObject("playlists").has("Road Songs"));

        click("Menu");
        tapRow("Logout");
        later(500);
        waitFor(() -> find("Surprise Me") != null);
    }

    /**
     * Save-all on featured list 1 offers its two songs; choosing Road Songs and saving appends
     * them to the songs already there.
     */
    @Test
    public void saveToPlaylistAppendsToTheNamedListLocallyAndOnTheServer() throws Exception {
        start();
        signIn("demo@musicapp.example", "secret1");
        openFeatured(1, "Tizita");
        click(activity.findViewById(R.id.save_all));
        later(600);
        assertNotNull(find("Tizita and 1 other"));
        assertNotNull(find("Memories"));
        // A playlist row has no image, so no spinner either.
        assertFalse(row("Road Songs").findViewById(R.id.progress).isShown());
        tapRow("Road Songs");
        TextView name = activity.findViewById(R.id.playlist_name);
        assertEquals("Road Songs", name.getText().toString());

        // A name made only of a space is refused before any save.
        name.setText(" ");
        click(activity.findViewById(R.id.modal_action));
        assertEquals("Playlist name is required.", ShadowToast.getTextOfLatestToast());

        name.setText("Road Songs");
        click(activity.findViewById(R.id.modal_action));
        waitFor(() -> "Playlis saved".equals(ShadowToast.getTextOfLatestToast()));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("zikister_v3.0.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT songs FROM USER_PLAYLISTS WHERE user_id = ? AND name = ?", new String[] {"7", "Road Songs"})) {
            assertTrue(c.moveToNext());
            // Road Songs held 101,104; appending the featured list's 101,102 keeps the duplicate
            // 101, which gives 101,104,101,102.
            assertEquals("101,104,101,102", c.getString(0));
        } finally {
            db.close();
        }
        waitFor(() -> "101,104,101,102".equals(serverUser(7).getJSONObject("playlists").getString("Road Songs")));
        later(600);
        assertNull(find("Add/Create Playlist"));
    }
}
