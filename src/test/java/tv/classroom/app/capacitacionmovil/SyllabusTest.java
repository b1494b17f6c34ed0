/*
 * Covers the syllabus screen of courses 101, 102 and 103. The tests check how rows render, the
 * terms dialog and the answer sent back, the requirement check before a test, SENCE sign-in and
 * sign-out around content, and how Requirements is parsed. Screens are launched from the intent
 * openCourse builds, and the controller is kept so a test can pause and resume the syllabus later.
 * Dialogs and server state are polled because replies arrive asynchronously, and reads of
 * server.state are synchronized.
 */
package tv.classroom.app.capacitacionmovil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

import tv.classroom.app.capacitacionmovil.modules.activities.PdfViewerActivity;
import tv.classroom.app.capacitacionmovil.modules.activities.SyllabusActivity;
import tv.classroom.app.capacitacionmovil.modules.activities.TestActivity;
import tv.classroom.app.capacitacionmovil.modules.activities.WebViewActivity;
import tv.classroom.app.capacitacionmovil.modules.adapters.SyllabusAdapter;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiHelper;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.Requirements;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.VideoPlaybackProgress;
import tv.classroom.app.capacitacionmovil.modules.dataManager.DataManager;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CourseModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.SyllabusModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedPdf;
import tv.classroom.app.capacitacionmovil.modules.helpers.SenceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8, 9 and 19: a course's syllabus, its terms, the requirements check and SENCE sessions. */
public class SyllabusTest extends HomeTestCase {

    /**
     * The controller of the last syllabus launched, kept so a test can drive that screen's
     * lifecycle after other screens open.
     */
    private ActivityController<SyllabusActivity> syllabusScreen;

    private Activity syllabus(int courseId) {
        syllabusScreen = launch(SyllabusActivity.class, openCourse(courseId));
        return syllabusScreen.get();
    }

    /**
     * Polls until the latest alert is showing with this title; the one-element array lets the
     * lambda hand the found dialog out.
     */
    private static AlertDialog alert(String title) {
        AlertDialog[] dialog = new AlertDialog[1];
        waitFor(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && dialog[0].isShowing()
                && title.equals(shadowOf(dialog[0]).getTitle().toString()));
        return dialog[0];
    }

    private static int icon(View row) {
        // A row's icon is identified by the resource id its drawable was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.syllabusImageView)).getDrawable()).getCreatedFromResId();
    }

    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void syllabusShowsItemsWithIconsDownloadsAndProgress() {
        // A downloaded PDF record for item 502 at 40 percent; it is inserted after the screen is
        // up, and the PDF row must then show the donut progress.
        DownloadedPdf guide = new DownloadedPdf("Guía de seguridad", 502, "");
        guide.setProgress(40);
        Activity screen = syllabus(101);
        DataManager.currentDataManager().insertOrUpdate(guide);
        ListView items = list(screen, R.id.syllabusListView, 5);
        // Waits for the loading dialog to close so the rows reflect a finished load.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertEquals("Introducción a la seguridad", text(row(items, 0), R.id.syllabusTitle));
        assertEquals(View.VISIBLE, shown(row(items, 0), R.id.syllabus_button));
        assertEquals(R.drawable.course_node_test, icon(row(items, 1)));
        assertEquals(View.GONE, shown(row(items, 1), R.id.syllabus_button));
        assertEquals(R.drawable.ic_text_html, icon(row(items, 2)));
        assertEquals(View.VISIBLE, shown(row(items, 2), R.id.syllabus_button));
        assertEquals(R.drawable.ic_pdf_solid, icon(row(items, 3)));
        assertEquals(View.VISIBLE, shown(row(items, 3), R.id.donut_progress));
        assertEquals(View.GONE, shown(row(items, 3), R.id.syllabus_button));
        assertEquals(R.drawable.course_node_scorm, icon(row(items, 4)));
        assertEquals(View.GONE, shown(row(items, 4), R.id.syllabus_button));
        // A material item the server sends without its text shows as rich text, with no button.
        SyllabusModel bare = new SyllabusModel();
        bare.setType(5);
        CourseModel course = (CourseModel) screen.getIntent().getSerializableExtra("param_2");
        // The adapter is built directly with one bare item, so the missing-text case needs no
        // server data.
        View bareRow = new SyllabusAdapter(screen, Collections.singletonList(bare), course).getView(0, null, items);
        assertEquals(R.drawable.ic_text_html, icon(bareRow));
        assertEquals(View.GONE, shown(bareRow, R.id.syllabus_button));

        // The course details arrived: a course without SENCE or terms shows no dialog of its own.
        assertFalse(SenceHelper.getInstance().getDegreeSettings(101).isSence());
        // The latest dialog still being the progress dialog shows that no SENCE or terms dialog
        // opened after the load.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    /**
     * Opens course 103, which shows a terms dialog, presses the given button, and polls until the
     * server records an answer from user 11 for course 103; returns that recorded value.
     */
    private Integer answerTerms(int button) {
        syllabus(103);
        AlertDialog terms = alert("Términos y condiciones");
        assertEquals("Acepto usar este material solo para mi formación.", dialogMessage());
        terms.getButton(button).performClick();
        Integer[] answer = new Integer[1];
        waitFor(() -> {
            synchronized (server.state) {
                Map<Integer, Integer> answers = server.state.termsAnswers.get(11);
                // The assignment inside the condition keeps the answer for returning once it is
                // non-null.
                return (answer[0] = answers == null ? null : answers.get(103)) != null;
            }
        });
        return answer[0];
    }

    @Test
    public void acceptedTermsAreSentBack() {
        assertEquals(1, (int) answerTerms(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void testOpensOnlyOnceItsLectureWasWatched() {
        Activity screen = syllabus(101);
        ListView items = list(screen, R.id.syllabusListView, 5);

        // Row 1 is the test; while lecture 301 is unwatched, the requirements check shows a
        // message instead of opening it.
        click(items, 1);
        AlertDialog message = alert("Información");
        assertEquals("You must watch 1 lecture(s) before taking this test.", dialogMessage());
        message.dismiss();

        VideoPlaybackProgress watched = new VideoPlaybackProgress();
        watched.setProgress(100);
        // Reporting 100 percent for lecture 301 through the app's own call is what satisfies the
        // requirement.
        ApiHelper.updateVideoProgress(app, 301, watched);
        // The second tap waits until the server holds that progress; otherwise the check would
        // refuse again.
        waitFor(() -> {
            synchronized (server.state) {
                return server.state.lectureProgress.get(11) != null && server.state.lectureProgress.get(11).containsKey(301);
            }
        });
        click(items, 1);
        Intent test = nextStarted();
        assertStarted(test, TestActivity.class);
        assertEquals(401, test.getIntExtra("extra_test_id", 0));
    }

    private boolean senceOpen() {
        synchronized (server.state) {
            // True while the server holds an open SENCE session for user 11 in course 102.
            return server.state.senceOpen.getOrDefault(11, Collections.emptySet()).contains(102);
        }
    }

    @Test
    public void senceCourseSignsInBeforeContentAndOutAfterIt() {
        Activity screen = syllabus(102);
        ListView items = list(screen, R.id.syllabusListView, 2);
        Dialog login = dialogWith(R.id.cancel_action);
        assertEquals("Inicio de sesión SENCE", shadowOf(login).getTitle().toString());

        // A SENCE course's content can't be downloaded: the button shows the refusal instead.
        row(items, 0).findViewById(R.id.syllabus_button).performClick();
        assertEquals(app.getString(R.string.error_download_sence),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        // The refusal must not start any download service.
        assertNull(shadowOf(app).getNextStartedService());

        click(items, 0);
        Intent text = nextStarted();
        assertStarted(text, WebViewActivity.class);
        assertTrue(text.getStringExtra(WebViewActivity.EXTRA_TEXT_HTML).contains("Normativa SENCE"));
        // Opening the content is what starts the SENCE session on the server.
        assertTrue(senceOpen());

        // Leaving content of the course (a test screen here, as the syllabus opens one) signs out,
        // and coming back signs in again, with the codes kept from the course details.
        Intent testIntent = new Intent(app, TestActivity.class)
                .putExtra("param_2", 102).putExtra("extra_test_id", 401);
        // The test screen is built directly with the course id in param_2, as the syllabus passes
        // it.
        ActivityController<TestActivity> test = Robolectric.buildActivity(TestActivity.class, testIntent).setup();
        test.pause();
        waitFor(() -> !senceOpen());
        test.resume();
        waitFor(this::senceOpen);

        // Coming back to the list from a PDF signs out too.
        click(items, 1);
        assertStarted(nextStarted(), PdfViewerActivity.class);
        // Pausing and resuming the syllabus, as when coming back from the PDF, must close the
        // session.
        syllabusScreen.pause().resume();
        waitFor(() -> !senceOpen());
    }

    @Test
    public void requirementsMessageAndOutcome() {
        Gson gson = new Gson();
        // Each [[param]] is filled with total and the message is trimmed, giving Faltan 2 de 2
        // clases.
        Requirements unmet = gson.fromJson("{\"total\":2,\"code\":0,\"msg\":\" Faltan [[param]] de [[param]] clases. \"}", Requirements.class);
        assertEquals("Faltan 2 de 2 clases.", unmet.getMsgFormatted());
        // Code 0 still counts as a successful reply even though the requirements are not met.
        assertTrue(unmet.succeeded());
        assertFalse(unmet.requirementsMet());

        // Code 200 with total 0 means the reply succeeded and the requirements are met.
        Requirements met = gson.fromJson("{\"total\":0,\"code\":200,\"msg\":\"\"}", Requirements.class);
        assertTrue(met.succeeded());
        assertTrue(met.requirementsMet());

        // Code 500 is not a successful reply.
        assertFalse(gson.fromJson("{\"total\":0,\"code\":500,\"msg\":\"error\"}", Requirements.class).succeeded());
    }
}
