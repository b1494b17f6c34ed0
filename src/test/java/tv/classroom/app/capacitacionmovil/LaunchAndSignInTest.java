/*
 * Covers the app's start-up and sign-in. It launches the splash and sign-in screens, fills their
 * fields and checks which screen each path opens. It also checks what each path leaves behind: the
 * stored user, the current user in DataManager, progress sent to the server, and the API key the
 * server recorded. Sign-in runs against the test server from AppTestCase, so tests read its state
 * to confirm whether a request was sent. Each test starts from the state AppTestCase gives it, and
 * the ones that need a stored user call signIn first.
 */
package tv.classroom.app.capacitacionmovil;

import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import io.realm.Realm;
import tv.classroom.app.capacitacionmovil.modules.activities.InitActivity;
import tv.classroom.app.capacitacionmovil.modules.activities.LoginActivity;
import tv.classroom.app.capacitacionmovil.modules.activities.SplashActivity;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiKeyHelper;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.VideoPlaybackProgress;
import tv.classroom.app.capacitacionmovil.modules.dataManager.DataManager;
import tv.classroom.app.capacitacionmovil.modules.dataManager.realmModel.StoreUserModel;
import tv.classroom.app.capacitacionmovil.modules.definitions.Definitions;
import tv.classroom.app.capacitacionmovil.modules.helpers.AppUtils;
import tv.classroom.app.capacitacionmovil.modules.utilsManager.UtilsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 (launch) and 2 (sign in), and the API hash the sign-in sets up. */
public class LaunchAndSignInTest extends AppTestCase {

    @Test
    public void launchWithoutUserOpensLogin() {
        // With no user stored, the splash must move straight to the login screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertStarted(nextStarted(), LoginActivity.class);
    }

    @Test
    public void backOnSplashOpensNoScreen() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back is pressed before anything has been started, and the splash is then taken through
        // pause, stop and destroy.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // The wait gives any start the splash had scheduled time to fire, so the null check below
        // means that nothing was started at all, not that nothing had been started yet.
        Thread.sleep(1500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void launchWithUserOpensHomeAndResendsStoredProgress() {
        // Signing in first stores user 11, so the splash takes the signed-in path.
        signIn(ANA, ANA_PASSWORD);
        VideoPlaybackProgress progress = new VideoPlaybackProgress();
        progress.setLectureId(301);
        progress.setProgressPercent(40);
        // The progress is stored only in the app's local progress data (lecture 301, 40 percent,
        // second 4), and nothing is sent yet.
        progress.lastPlaybackSecond(4);
        AppUtils.upsertVideoProgressData(app, progress);

        // Launching the splash with a stored user is what makes the app send the locally kept
        // progress to the server.
        Robolectric.buildActivity(SplashActivity.class).setup();

        assertStarted(nextStarted(), InitActivity.class);
        // The upload happens in the background, so the test polls the server's saved playback for
        // user 11 and lecture 301 until it appears. It then checks that second 4 and 40 percent
        // arrived unchanged.
        waitFor(() -> savedPlayback(11, 301) != null);
        JsonObject playback = savedPlayback(11, 301);
        assertEquals(4, playback.get("lastPlaybackSecond").getAsInt());
        assertEquals(40, playback.get("progressPercent").getAsDouble(), 0);
    }

    /** Fills in the sign-in screen and taps its button. */
    private LoginActivity submit(String email, String password) {
        // Builds a fresh login screen for each call, so the fields start empty apart from what is
        // typed here.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email_edit)).setText(email);
        ((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void signInStoresUserAndOpensHome() {
        LoginActivity login = submit(ANA, ANA_PASSWORD);

        assertStarted(nextStarted(), InitActivity.class);
        // A successful sign-in both starts the home and finishes the login screen, so back can't
        // return to it.
        assertTrue(login.isFinishing());
        assertEquals(11, DataManager.currentDataManager().getCurrentUser().getIdUser());
        StoreUserModel stored = Realm.getDefaultInstance().where(StoreUserModel.class).findFirst();
        // The signed-in user is kept in Realm as a StoreUserModel, and the first stored row
        // carries the email that was typed.
        assertEquals(ANA, stored.email);
    }

    @Test
    public void emptyFieldIsRefusedAndNothingSent() {
        // The password is empty while the email is filled in. This checks that only the empty
        // field gets the error.
        LoginActivity login = submit(ANA, "");
        EditText email = login.findViewById(R.id.login_email_edit);
        EditText password = login.findViewById(R.id.login_password_edit);

        assertNull(email.getError());
        assertEquals(login.getString(R.string.error_field_empty), password.getError().toString());
        // An empty field is reported inline on that field, with no alert dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The condition is already true, so the wait returns after a single check; the next two
        // assertions check that no screen was started and no request reached the server.
        waitFor(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());
        synchronized (server.state) {
            // keys holds the API keys the server received, grouped by user id, so an empty map
            // shows that no call reached it.
            assertTrue(server.state.keys.isEmpty());
        }
    }

    @Test
    public void wrongPasswordShowsError() {
        // Ana's email is paired with Luis's password, which gives a real account with the wrong
        // password.
        LoginActivity login = submit(ANA, LUIS_PASSWORD);

        String message = login.getString(R.string.error_signin);
        // The error dialog appears only after the server replies, so the test waits for the dialog
        // text to match the sign-in error string.
        waitFor(() -> message.equals(dialogMessage()));
        assertFalse(DataManager.currentDataManager().isUserLogued());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The key sent with every call is HMAC-SHA256 of the user's JSON under the app's secret. */
    @Test
    public void apiKeyIsHmacOfUserJson() throws Exception {
        // RFC 4231 test case 2
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                UtilsManager.hashSHA256WhithString("what do ya want for nothing?", "Jefe"));

        signIn(ANA, ANA_PASSWORD);

        // The expected key is computed independently with the JDK's HmacSHA256: the key is the
        // app's secret, the message is the user JSON, and the result is hex-encoded.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Definitions.SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder expected = new StringBuilder();
        // The message is the signed-in user's email and company as compact JSON, with no spaces,
        // in that field order. Any change in spacing or order would give a different hash.
        for (byte b : mac.doFinal("{\"email\":\"ana@example.com\",\"company\":\"ExampleCo\"}".getBytes(StandardCharsets.UTF_8)))
            expected.append(String.format("%02x", b));
        String key = ApiKeyHelper.currentManager().getAPIHashKey();
        assertEquals(expected.toString(), key);
        synchronized (server.state) {
            // The server must have received this exact key from user 11, which shows that calls
            // made after sign-in carry it.
            assertTrue(server.state.keys.get(11).contains(key));
        }
    }

}
