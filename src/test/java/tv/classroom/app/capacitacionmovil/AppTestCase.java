/*
 * Base for the Robolectric tests: each test starts a new LmsServer, signs a user in through the
 * app's own calls and drives screens through helpers. Teardown clears the session, the EventBus
 * default instance and any open dialogs. The helpers wait with waitFor, which keeps idling the
 * main looper until a condition holds or ten seconds pass. That is how replies from other threads
 * reach main-thread subscribers. Subclasses call signIn or home first, then use the list, dialog
 * and intent helpers.
 */
package tv.classroom.app.capacitacionmovil;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import lms.LmsServer;
import tv.classroom.app.capacitacionmovil.modules.CTVApp;
import tv.classroom.app.capacitacionmovil.modules.activities.InitActivity;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiHelper;
import tv.classroom.app.capacitacionmovil.modules.dataManager.DataManager;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.UserModel;
import tv.classroom.app.capacitacionmovil.modules.definitions.Definitions;
import tv.classroom.app.capacitacionmovil.modules.helpers.AppUtils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh LMS stand-in with no user signed in, and leaves no EventBus
 * subscriber of one test to the next (Robolectric keeps static state between tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String ANA = "ana@example.com";
    protected static final String ANA_PASSWORD = "ana-pass-1";
    protected static final String LUIS = "luis@example.com";
    protected static final String LUIS_PASSWORD = "luis-pass-2";

    protected LmsServer server;
    protected CTVApp app;

    @Before
    public void startServer() {
        server = LmsServer.start();
        app = (CTVApp) RuntimeEnvironment.getApplication();
        // Logging out before the test, as well as after it, means a user stored by an earlier test
        // never carries over into this one.
        DataManager.currentDataManager().logout();
    }

    @After
    public void stopServer() throws Exception {
        DataManager.currentDataManager().logout();
        // EventBus.getDefault() keeps its instance in this private static field. Setting it to
        // null through reflection makes the next getDefault() build a fresh bus with no
        // subscribers.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        server.stop();
    }

    /** Signs in through the app's own call, as LoginActivity does, and waits for the stored user. */
    protected void signIn(String email, String password) {
        ApiHelper.signin(app, email, password, Definitions.SECRET_KEY, "ExampleCo");
        // signin answers asynchronously, so this returns only once DataManager reports a stored
        // user. If none appears within ten seconds, waitFor fails the test.
        waitFor(() -> DataManager.currentDataManager().isUserLogued());
    }

    /**
     * Runs a step that opens a screen or drawer section, holding the stand-in's state lock until the
     * main looper is idle: screens ask while being created but subscribe in onResume, and the
     * stand-in answers under that lock, so a quick answer can't come before the subscriber.
     */
    protected <T> T beforeReply(Supplier<T> step) {
        synchronized (server.state) {
            T result = step.get();
            ShadowLooper.idleMainLooper();
            return result;
        }
    }

    /** Launches a screen as Android does (create, start, resume), before the stand-in replies. */
    protected <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent intent) {
        return beforeReply(() -> Robolectric.buildActivity(screen, intent).setup());
    }

    /** Opens the home for the signed-in user and waits until it has reloaded the user. */
    protected ActivityController<InitActivity> launchHome() {
        // The reload is detected by identity. The home stores a new UserModel object, so a
        // reference different from this one means the reload has landed, even if its data is
        // equal.
        UserModel before = DataManager.currentDataManager().getCurrentUser();
        ActivityController<InitActivity> home = launch(InitActivity.class, null);
        waitFor(() -> DataManager.currentDataManager().getCurrentUser() != before);
        return home;
    }

    /** Ana signed in, on the home, with the welcome popup already seen. */
    protected ActivityController<InitActivity> home() {
        signIn(ANA, ANA_PASSWORD);
        // Turning the popup flag off keeps the welcome dialog from showing and getting in the way
        // of dialog lookups in tests that start from here.
        AppUtils.setShowWelcomePopup(app, false);
        return launchHome();
    }

    /** Lets the main looper run (EventBus MAIN subscribers, posted UI work) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds from now. Each round sleeps 20 ms and idles the looper, so
        // there are at most about 500 checks (10000 / 20) before assertTrue fails with "timed
        // out".
        long end = System.currentTimeMillis() + 10000;
        // Idling once before the first check lets already-posted work run, so a condition that is
        // true right away is still read after pending UI posts.
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected Intent nextStarted() {
        // A one-element array lets the lambda hand out the intent it found, since a lambda can
        // only capture effectively final locals. getNextStartedActivity takes each intent off the
        // queue, so successive calls return successive starts.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The fragment a drawer screen shows in its container. */
    protected static Fragment content(Activity screen) {
        return screen.getFragmentManager().findFragmentById(R.id.container);
    }

    protected static ListView list(Activity screen, int listId, int rows) {
        ListView[] list = new ListView[1];
        // Waits for the view, its adapter, and exactly the expected row count, so callers get a
        // list whose data has arrived.
        waitFor(() -> (list[0] = screen.findViewById(listId)) != null && list[0].getAdapter() != null
                && list[0].getAdapter().getCount() == rows);
        return list[0];
    }

    protected static View row(ListView list, int position) {
        // Builds a fresh row from the adapter with no recycled view, so it reflects the current
        // data even before the list has laid itself out.
        return list.getAdapter().getView(position, null, list);
    }

    protected static boolean click(ListView list, int position) {
        // The position is passed as the id as well. The return value says whether a click listener
        // handled the click.
        return list.performItemClick(row(list, position), position, position);
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The dialog on screen once it is showing the given view. */
    protected static Dialog dialogWith(int viewId) {
        Dialog[] dialog = new Dialog[1];
        // Only the most recent dialog is considered, and it must be showing and hold the view, so
        // an older dialog that is still open never matches.
        waitFor(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing()
                && dialog[0].findViewById(viewId) != null);
        return dialog[0];
    }

    /** The message of the alert dialog on screen, or null if none is showing. */
    protected static String dialogMessage() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null both when no alert was ever shown and when the latest one has been dismissed.
        // String.valueOf turns the CharSequence message into text.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The playback the stand-in holds for a user's lecture, or null. */
    protected JsonObject savedPlayback(int user, int lecture) {
        // Reads under the state lock because the server writes lectureProgress on its own threads.
        // A user or lecture with no entry gives null.
        synchronized (server.state) {
            JsonObject progress = server.state.lectureProgress.getOrDefault(user, Collections.emptyMap()).get(lecture);
            return progress == null ? null : progress.getAsJsonObject("playback");
        }
    }

    /** The bytes of a file the stand-in serves. */
    protected static byte[] served(String name) throws IOException {
        // Reads the same resource the server serves, so download tests can compare saved files
        // byte for byte.
        try (InputStream in = LmsServer.class.getResourceAsStream("/lms/files/" + name)) {
            return in.readAllBytes();
        }
    }

    protected static void assertStarted(Intent intent, Class<? extends Activity> screen) {
        // The started class name is the failure message, so a wrong screen shows which one was
        // actually started.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(screen.getName()));
    }
}
