/*
 * Tests the home's change-email dialog, the welcome popup, every drawer section and the profile
 * screen. Each test signs in and opens the home, then acts on dialogs found through ShadowDialog.
 * Results are checked both in the UI and in LmsServer's state, read under its lock. After each
 * submit the email dialog comes back as a new instance, so waitForEmailDialog skips the one
 * already used. Logging out from the drawer list, the drawer button or the profile always starts
 * LoginActivity and leaves no stored user.
 */
package tv.classroom.app.capacitacionmovil;

import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.classroom.app.capacitacionmovil.modules.activities.InitActivity;
import tv.classroom.app.capacitacionmovil.modules.activities.LoginActivity;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiKeyHelper;
import tv.classroom.app.capacitacionmovil.modules.dataManager.DataManager;
import tv.classroom.app.capacitacionmovil.modules.fragments.CampaignsFragment;
import tv.classroom.app.capacitacionmovil.modules.fragments.CoursesFragment;
import tv.classroom.app.capacitacionmovil.modules.fragments.CoursesRegisterFragment;
import tv.classroom.app.capacitacionmovil.modules.fragments.DegressFragment;
import tv.classroom.app.capacitacionmovil.modules.fragments.DownloadCoursesFragment;
import tv.classroom.app.capacitacionmovil.modules.fragments.InitFragment;
import tv.classroom.app.capacitacionmovil.modules.fragments.NavigationDrawerFragment;
import tv.classroom.app.capacitacionmovil.modules.fragments.ProfileFragment;
import tv.classroom.app.capacitacionmovil.modules.helpers.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs 3 (home and its email dialog), 4 (welcome popup), 5 (drawer) and 18 (profile). */
public class HomeAndDrawerTest extends AppTestCase {

    @Test
    public void homeReloadsUserAndChangesEmail() {
        signIn(LUIS, LUIS_PASSWORD);
        // The key is captured before the change so the test can show that changing the email
        // replaced it.
        String keyBefore = ApiKeyHelper.currentManager().getAPIHashKey();
        launchHome();

        // The LUIS account gets the email dialog as the home opens; passing null accepts any
        // showing AlertDialog.
        AlertDialog dialog = waitForEmailDialog(null);
        ((EditText) dialog.findViewById(R.id.change_email_edit)).setText("luis.soto@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String ok = app.getString(R.string.change_email_ok);
        waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()));
        // Entry 12 holds the LUIS address in the other tests here. After the change the server
        // must hold the new address and a fillEmail of 1, and know the app's new key for that
        // account.
        synchronized (server.state) {
            assertEquals("luis.soto@example.com", server.state.emails.get(12));
            assertEquals(1, (int) server.state.fillEmail.get(12));
            assertTrue(server.state.keys.get(12).contains(ApiKeyHelper.currentManager().getAPIHashKey()));
        }
        assertNotEquals(keyBefore, ApiKeyHelper.currentManager().getAPIHashKey());
    }

    @Test
    public void emptyOrUsedAddressShowsErrorAndAsksAgain() {
        signIn(LUIS, LUIS_PASSWORD);
        InitActivity home = launchHome().get();
        AlertDialog empty = waitForEmailDialog(null);
        // Submitting with the field left empty must bring up the field-required alert.
        empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String required = home.getString(R.string.error_field_empty);
        waitFor(() -> required.equals(dialogMessage()));

        // The dialog reappears after the alert as a new instance, so the one just submitted is
        // excluded.
        AlertDialog first = waitForEmailDialog(empty);
        ((EditText) first.findViewById(R.id.change_email_edit)).setText(ANA);
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String exists = home.getString(R.string.error_mail_exists);
        waitFor(() -> exists.equals(dialogMessage()));
        // After the address-in-use error the dialog is offered again, and the server keeps the old
        // address with fillEmail still 0.
        assertTrue(waitForEmailDialog(first).isShowing());
        synchronized (server.state) {
            assertEquals(LUIS, server.state.emails.get(12));
            assertEquals(0, (int) server.state.fillEmail.get(12));
        }
    }

    @Test
    public void cancelSendsHashAndKeepsAddress() {
        signIn(LUIS, LUIS_PASSWORD);
        launchHome();
        // Cancelling still reaches the server, setting fillEmail to 1. That reply arrives
        // asynchronously, so it is polled under the lock, and the address stays LUIS.
        waitForEmailDialog(null).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        waitFor(() -> {
            synchronized (server.state) {
                return server.state.fillEmail.get(12) == 1;
            }
        });
        synchronized (server.state) {
            assertEquals(LUIS, server.state.emails.get(12));
        }
    }

    @Test
    public void welcomePopupShowsOncePerSignIn() {
        signIn(ANA, ANA_PASSWORD);
        ActivityController<InitActivity> home = launchHome();

        Dialog popup = dialogWith(R.id.welcome_title);
        assertEquals("Bienvenida", text(popup.getWindow().getDecorView(), R.id.welcome_title));
        // The flag is cleared as soon as the popup shows, before it is dismissed.
        assertFalse(AppUtils.getShowWelcomePopup(app));
        popup.findViewById(R.id.welcome_ok_button).performClick();
        assertFalse(popup.isShowing());

        // Next resume and next screen: the home's own user reload comes back, no popup with it.
        home.pause().resume();
        InitActivity next = launchHome().get();
        // An always-true condition just idles the main looper once, so any late dialog would have
        // been shown by now.
        waitFor(() -> true);
        // The latest alert is still the welcome popup, so neither the resume nor the second home
        // opened another.
        assertSame(popup, ShadowAlertDialog.getLatestAlertDialog());

        // Logging out sets the flag again for the next sign-in.
        next.logout();
        assertTrue(AppUtils.getShowWelcomePopup(app));
    }

    @Test
    public void drawerReachesEverySectionAndLogsOut() {
        InitActivity home = home().get();
        assertTrue(content(home) instanceof InitFragment);

        // Both arrays are indexed by drawer position. Position 3 logs out, so it is null here and
        // tested after the loop.
        Class<?>[] screens = {DegressFragment.class, CoursesFragment.class, DownloadCoursesFragment.class, null,
                CampaignsFragment.class, ProfileFragment.class, CoursesRegisterFragment.class, CoursesRegisterFragment.class};
        int[] titles = {R.string.title_section1, R.string.title_section2, R.string.title_section3, 0,
                R.string.title_section4, R.string.title_section6, R.string.title_section7, R.string.title_section8};
        for (int position = 0; position < screens.length; position++) {
            if (screens[position] == null) continue;
            pick(home, position);
            Fragment shown = content(home);
            assertEquals(screens[position], shown.getClass());
            assertEquals(home.getString(titles[position]), text(home, R.id.titleToolbar));
            // Positions 6 and 7 show the same fragment class; its param_is_online argument is true
            // only at 6.
            if (position >= 6) assertEquals(position == 6, shown.getArguments().getBoolean("param_is_online"));
        }

        pick(home, 3);
        assertStarted(nextStarted(), LoginActivity.class);
        assertFalse(DataManager.currentDataManager().isUserLogued());
        // Logging out also finishes the home, so it is not left running under the login screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerLogoutButtonEndsSession() {
        InitActivity home = home().get();
        drawer(home).getLogoutButton().performClick();

        assertStarted(nextStarted(), LoginActivity.class);
        assertFalse(DataManager.currentDataManager().isUserLogued());
    }

    @Test
    public void profileShowsUserAndLogsOut() {
        InitActivity home = home().get();
        pick(home, 5);

        assertEquals("Ana Pérez", text(home, R.id.nameUserTextView));
        assertEquals(ANA, text(home, R.id.mailUserTextView));
        home.findViewById(R.id.logoutButton).performClick();

        assertStarted(nextStarted(), LoginActivity.class);
        assertFalse(DataManager.currentDataManager().isUserLogued());
    }

    private static NavigationDrawerFragment drawer(InitActivity home) {
        return (NavigationDrawerFragment) home.getFragmentManager().findFragmentById(R.id.navigation_drawer);
    }

    private static void pick(InitActivity home, int position) {
        click(drawer(home).getView().findViewById(R.id.navigation_drawer_list), position);
        // Runs the committed fragment transaction immediately, so content() sees the new fragment
        // without idling.
        home.getFragmentManager().executePendingTransactions();
    }

    /** Waits until the change-email dialog (a new one, not the given one) shows. */
    private static AlertDialog waitForEmailDialog(AlertDialog previous) {
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Keeps the last match in shown order, so the newest qualifying dialog wins.
                if (d instanceof AlertDialog && d != previous && d.isShowing()) found[0] = (AlertDialog) d;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
