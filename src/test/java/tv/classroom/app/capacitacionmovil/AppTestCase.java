package tv.classroom.app.capacitacionmovil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import lms.LmsServer;
import tv.classroom.app.capacitacionmovil.modules.CTVApp;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiHelper;
import tv.classroom.app.capacitacionmovil.modules.dataManager.DataManager;
import tv.classroom.app.capacitacionmovil.modules.definitions.Definitions;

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
        DataManager.currentDataManager().logout();
    }

    @After
    public void stopServer() throws Exception {
        DataManager.currentDataManager().logout();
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
        waitFor(() -> DataManager.currentDataManager().isUserLogued());
    }

    /** Lets the main looper run (EventBus MAIN subscribers, posted UI work) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void assertStarted(Intent intent, Class<? extends Activity> screen) {
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(screen.getName()));
    }
}
