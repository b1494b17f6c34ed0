/*
 * Tests, under Robolectric, that items in the syllabus of course 101 open the right screens: an
 * HTML text is shown in a WebView, a PDF is downloaded to a local file and handed to
 * PdfViewerActivity, and a SCORM package plays in ScormPlayerActivity. The SCORM tests act as the
 * page by hand: they fire onPageStarted, answer the player's evaluateJavascript callbacks and call
 * the CTVAndroid bridge. They then read what reached the server from server.state while holding
 * its lock. openScorm must run before setValue or any check on the player, because it sets the
 * player and web fields.
 */
package tv.classroom.app.capacitacionmovil;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.classroom.app.capacitacionmovil.modules.activities.PdfViewerActivity;
import tv.classroom.app.capacitacionmovil.modules.activities.ScormPlayerActivity;
import tv.classroom.app.capacitacionmovil.modules.activities.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 (HTML and PDF texts) and 14 (the SCORM player, its JS bridge and its value split). */
public class TextsAndScormTest extends SyllabusItemTestCase {

    @Test
    public void htmlTextOpensInWebView() {
        signIn(ANA, ANA_PASSWORD);
        Intent intent = openItem(101, 2);
        assertStarted(intent, WebViewActivity.class);
        WebViewActivity screen = launch(WebViewActivity.class, intent).get();
        WebView web = screen.findViewById(R.id.webView);
        assertEquals("<h1>Reglamento interno</h1><p>Use siempre sus elementos de protección.</p>",
                shadowOf(web).getLastLoadDataWithBaseURL().data);
        // Request handlers change server.state on other threads, so it is read under its lock. 11
        // is the signed-in user's id, the same id the player later passes to InternalLoadProgress.
        synchronized (server.state) {
            assertTrue(server.state.textsRead.get(11).contains(501));
        }
    }

    @Test
    public void pdfTextIsDownloadedAndOpened() throws Exception {
        signIn(ANA, ANA_PASSWORD);
        Intent intent = openItem(101, 3);
        assertStarted(intent, PdfViewerActivity.class);
        assertEquals(101, intent.getIntExtra("extra_course_id", 0));
        // EXTRA_URL carries a local file path here. Comparing its bytes with the served file
        // checks that the whole download finished before the intent was sent.
        File pdf = new File(intent.getStringExtra(PdfViewerActivity.EXTRA_URL));
        assertTrue(Arrays.equals(served("guide.pdf"), Files.readAllBytes(pdf.toPath())));
    }

    @Test
    public void pdfViewerShowsErrorForMissingFile() {
        // No sign-in is needed: the viewer gets the path of a file that was never written, which
        // must lead to the generic error dialog.
        Intent intent = new Intent(app, PdfViewerActivity.class)
                .putExtra(PdfViewerActivity.EXTRA_URL, new File(app.getFilesDir(), "missing.pdf").getPath());
        launch(PdfViewerActivity.class, intent);
        assertEquals("Ocurrió un error. Inténtalo de nuevo.", dialogMessage());
    }

    /**
     * Both fields stay null until openScorm runs.
     */
    private ActivityController<ScormPlayerActivity> player;
    private ShadowWebView web;

    /** Opens SCORM 601 from the syllabus and waits until the player loads its page. */
    private void openScorm() {
        Intent intent = openItem(101, 4);
        assertStarted(intent, ScormPlayerActivity.class);
        player = launch(ScormPlayerActivity.class, intent);
        web = shadowOf((WebView) player.get().findViewById(R.id.webView));
        // The player loads its page asynchronously, so the test waits until some URL has been
        // loaded before it checks which one.
        waitFor(() -> web.getLastLoadedUrl() != null);
        assertEquals(server.fileUrl("scorm.html"), web.getLastLoadedUrl());
    }

    /** The page reports a value through the bridge object, as scorm_lib's LMSSetValue does. */
    private void setValue(String key, String value) {
        ((ScormPlayerActivity.WebAppInterface) web.getJavascriptInterface("CTVAndroid")).LMSSetValue(key + "@" + value);
    }

    private Map<String, String> savedValues() {
        synchronized (server.state) {
            // Gives null when the user has no stored values or none for SCORM 601. Otherwise it
            // gives the stored map itself, which is why the tests can compare it by identity.
            return server.state.scormValues.getOrDefault(11, new HashMap<>()).get(601);
        }
    }

    @Test
    public void scormPlayerRestoresProgressAndSendsPageValuesOnBack() {
        signIn(ANA, ANA_PASSWORD);
        // A LinkedHashMap keeps insertion order, so the JSON the player restores below lists
        // lesson_location before lesson_status, as the exact string check needs.
        Map<String, String> saved = new LinkedHashMap<>();
        saved.put("cmi.core.lesson_location", "page2");
        saved.put("cmi.core.lesson_status", "incomplete");
        synchronized (server.state) {
            server.state.scormValues.computeIfAbsent(11, k -> new HashMap<>()).put(601, saved);
        }
        openScorm();

        WebView view = player.get().findViewById(R.id.webView);
        // Simulates the page starting. The player answers by evaluating a script that defines the
        // API object, including InternalLoadProgress.
        web.getWebViewClient().onPageStarted(view, web.getLastLoadedUrl(), null);
        assertTrue(web.getLastEvaluatedJavascript().contains("InternalLoadProgress: function (history, studentId)"));
        // Replying "null" to that script lets the player go on and call InternalLoadProgress with
        // the saved values and the student id '11'.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals("window.API.InternalLoadProgress('{\"cmi.core.lesson_location\":\"page2\","
                + "\"cmi.core.lesson_status\":\"incomplete\"}', '11');", web.getLastEvaluatedJavascript());

        setValue("cmi.core.lesson_status", "completed");
        // The package moves to its next page, which gets this session's values.
        web.getWebViewClient().onPageStarted(view, web.getLastLoadedUrl(), null);
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertTrue(web.getLastEvaluatedJavascript().contains("\"cmi.core.lesson_status\":\"completed\""));
        // setValue joins key and value with '@', so the value holds a second '@'. The expected map
        // below shows the player splits at the first '@' only and keeps "step=2@page=3" whole.
        setValue("cmi.suspend_data", "step=2@page=3");
        // An empty value must still be kept, and it is sent as "".
        setValue("cmi.core.exit", "");
        player.get().onBackPressed();
        // Back is not handled at once: the player first asks the page to run LMSFinish and waits
        // for its reply, given next as the JSON string "true".
        assertEquals("window.API.LMSFinish('')", web.getLastEvaluatedJavascript());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"true\"");
        player.pause();

        // The server replaces the seeded map object with a new map when the app's values arrive,
        // so a change of identity shows that the send happened.
        waitFor(() -> savedValues() != saved);
        // Expected send: lesson_location kept from the restored values, lesson_status changed from
        // incomplete to completed, and suspend_data and exit added by this session.
        Map<String, String> sent = new HashMap<>();
        sent.put("cmi.core.lesson_location", "page2");
        sent.put("cmi.core.lesson_status", "completed");
        sent.put("cmi.suspend_data", "step=2@page=3");
        sent.put("cmi.core.exit", "");
        assertEquals(sent, savedValues());
    }

    @Test
    public void scormPlayerWithoutServerHidesLoadingWithError() {
        signIn(ANA, ANA_PASSWORD);
        // Stopping the server first makes the player's load request fail. The test expects the
        // loading dialog to close and the generic error toast to appear.
        server.stop();
        // Launched directly with the SCORM id, without going through the syllabus.
        launch(ScormPlayerActivity.class, new Intent(app, ScormPlayerActivity.class).putExtra(ScormPlayerActivity.EXTRA_SCORM_ID, 601));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.error_message_generic), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scormValuesAreSentEveryThirtySeconds() throws Exception {
        signIn(ANA, ANA_PASSWORD);
        openScorm();
        setValue("cmi.core.lesson_location", "page1");

        // 30 s have passed since the last send.
        Field lastSync = ScormPlayerActivity.class.getDeclaredField("threadLastSync");
        lastSync.setAccessible(true);
        // Back-dates the last sync by 30001 ms, just past 30 s, so the player's next periodic
        // check sends at once instead of making the test wait.
        lastSync.setLong(player.get(), System.currentTimeMillis() - 30001);
        waitFor(() -> savedValues() != null);
        player.pause();

        Map<String, String> sent = new HashMap<>();
        // No values were stored before, so the send holds only the one value set plus the student
        // id 11 that the player adds itself.
        sent.put("cmi.core.student_id", "11");
        sent.put("cmi.core.lesson_location", "page1");
        assertEquals(sent, savedValues());
    }
}
