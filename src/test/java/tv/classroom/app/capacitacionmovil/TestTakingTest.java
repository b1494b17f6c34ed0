/*
 * Takes test 401 of course 101 end to end through TestActivity. The tests check question titles,
 * every answer kind, the result summary, the review screens, numbering after a return, and the
 * upload refusals. openTest signs in, records lecture 301 as watched on the server so the
 * requirement passes, and returns the intent the syllabus row starts; launchTest builds the
 * activity from that intent. Answers are read back from server.state.answers for user 11, keyed by
 * item id, under its lock because replies land asynchronously.
 */
package tv.classroom.app.capacitacionmovil;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

import lms.LmsServer;
import tv.classroom.app.capacitacionmovil.modules.activities.TestActivity;
import tv.classroom.app.capacitacionmovil.modules.activities.TestReviewDetailsActivity;
import tv.classroom.app.capacitacionmovil.modules.activities.TestReviewDetailsItemActivity;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiHelper;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.TestAnswers;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.TestReviewDetailResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11 and 12, taking test 401 and reviewing it, the question numbering and the upload checks. */
public class TestTakingTest extends SyllabusItemTestCase {

    /**
     * The running test screen; each launchTest replaces it.
     */
    private TestActivity test;

    /** Signs in as Ana, who has watched lecture 301 (the test's requirement), and opens test 401. */
    private Intent openTest() {
        signIn(ANA, ANA_PASSWORD);
        synchronized (server.state) {
            // A record for lecture 301 is put in place before the syllabus opens, so the
            // requirement check lets the test through.
            server.state.lectureProgress.computeIfAbsent(11, k -> new HashMap<>()).put(301, new JsonObject());
        }
        Intent intent = openItem(101, 1);
        assertStarted(intent, TestActivity.class);
        return intent;
    }

    private void launchTest(Intent intent) {
        test = launch(TestActivity.class, intent).get();
    }

    private void waitForQuestion(String title) {
        // Each title reads as Pregunta n de total followed by the item title, so a match means the
        // next question has loaded.
        waitFor(() -> text(test, R.id.questions_title_text).equals(title));
    }

    private void send() {
        test.findViewById(R.id.questions_send_button).performClick();
    }

    /**
     * The skip control is found as the sibling right after the send button in the same parent.
     */
    private void skip() {
        View send = test.findViewById(R.id.questions_send_button);
        ViewGroup buttons = (ViewGroup) send.getParent();
        buttons.getChildAt(buttons.indexOfChild(send) + 1).performClick();
    }

    /** Taps the upload button and picks the document at uri in the system picker. */
    private void upload(String uri, InputStream content) {
        // The stream is registered first so the activity can read the picked document through the
        // content resolver.
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse(uri), content);
        test.findViewById(R.id.questions_upload_layout).performClick();
        // The picker must have been started for a result with ACTION_OPEN_DOCUMENT; its result is
        // then delivered as if the user picked uri.
        Intent picker = shadowOf(test).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(test).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    private LmsServer.Answer answer(int item) {
        synchronized (server.state) {
            // Null when the server holds no answer for this item.
            return server.state.answers.getOrDefault(11, new HashMap<>()).get(item);
        }
    }

    @Test
    public void everyItemKindIsAnsweredThenSummedUpAndRestarted() {
        launchTest(openTest());
        waitForQuestion("Pregunta 1 de 5: Extintores");

        shadowOf(test).clickMenuItem(R.id.test_menu_action_help);
        assertEquals("Piense en lo que no conduce la electricidad.", text(test, R.id.hint_content_text));

        // Alternatives are found by a view id equal to their alternative id, as the stored ids
        // checked below show.
        test.findViewById(40111).performClick();
        send();
        waitForQuestion("Pregunta 2 de 5: Elementos de protección");
        test.findViewById(40121).performClick();
        // Question 2 accepts several choices, and both picks are sent as one answer.
        test.findViewById(40122).performClick();
        send();
        waitForQuestion("Pregunta 3 de 5: Opinión");
        EditText answerText = test.findViewById(R.id.questions_answer_edit);
        answerText.setText("Trabajo en altura");
        send();
        waitForQuestion("Pregunta 4 de 5: Número de emergencia");
        // The answer field is cleared when the next text question loads.
        assertEquals("", answerText.getText().toString());
        answerText.setText(" 132 ");
        send();
        waitForQuestion("Pregunta 5 de 5: Certificado");
        // The upload question has no send button; picking a file submits it.
        assertEquals(View.GONE, test.findViewById(R.id.questions_send_button).getVisibility());
        byte[] certificate = "%PDF-1.4 certificado".getBytes();
        upload("content://documents/certificado.pdf", new ByteArrayInputStream(certificate));

        waitFor(() -> test.findViewById(R.id.questions_result_layout).getVisibility() == View.VISIBLE);
        // The summary counts add up to the total: three correct and two pending out of five.
        assertEquals("Correctas: 3", text(test, R.id.questions_result_correct_text));
        assertEquals("Incorrectas: 0", text(test, R.id.questions_result_wrong_text));
        assertEquals("Omitidas: 0", text(test, R.id.questions_result_skipped_text));
        assertEquals("Pendientes: 2", text(test, R.id.questions_result_pending_text));
        assertEquals("Total: 5", text(test, R.id.questions_result_total_text));
        assertEquals("4.6", text(test, R.id.questions_result_grade_text));
        // The server keeps both chosen alternative ids in order, the free text as typed and the
        // uploaded bytes unchanged.
        assertEquals(Arrays.asList(40121, 40122), answer(4012).alternatives);
        assertEquals("Trabajo en altura", answer(4013).text);
        assertTrue(Arrays.equals(certificate, answer(4015).file));

        View checkAnswers = test.findViewById(R.id.questions_result_check_text);
        waitFor(() -> checkAnswers.getVisibility() == View.VISIBLE);
        checkAnswers.performClick();
        Intent review = nextStarted();
        assertStarted(review, TestReviewDetailsActivity.class);
        assertEquals(401, review.getIntExtra("extra_test_id", 0));

        test.findViewById(R.id.question_result_restart_button).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForQuestion("Pregunta 1 de 5: Extintores");
        synchronized (server.state) {
            assertTrue(server.state.answers.get(11).isEmpty());
        }
    }

    @Test
    public void reviewListsAnsweredItemsAndShowsOne() {
        signIn(ANA, ANA_PASSWORD);
        TestAnswers wrong = new TestAnswers();
        wrong.setItemId(4011);
        wrong.addAlternativeId(40112);
        // Answers are sent straight through ApiHelper, with no test screen: an alternative for
        // item 4011 and the text 132 for item 4014.
        ApiHelper.sendTestAnswers(wrong);
        TestAnswers exact = new TestAnswers();
        exact.setItemId(4014);
        exact.setText("132");
        ApiHelper.sendTestAnswers(exact);
        waitFor(() -> answer(4011) != null && answer(4014) != null);

        Intent intent = new Intent(app, TestReviewDetailsActivity.class)
                .putExtra("extra_test_id", 401).putExtra("extra_test_title", "Evaluación de seguridad");
        Activity review = launch(TestReviewDetailsActivity.class, intent).get();
        assertEquals("Revisión: Evaluación de seguridad", text(review, R.id.review_details_title));
        ListView list = review.findViewById(R.id.review_details_list);
        // The adapter is only set once the review reply arrives, so it is polled before rows are
        // counted.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Extintores", text(row, R.id.review_title));

        row.performClick();
        Intent detail = nextStarted();
        assertStarted(detail, TestReviewDetailsItemActivity.class);
        Activity item = launch(TestReviewDetailsItemActivity.class, detail).get();
        assertEquals("¿Qué extintor se usa en fuego eléctrico?", text(item, R.id.test_review_title_text));
        assertEquals("Incorrecta", text(item, R.id.test_review_correct_text));
        LinearLayout answers = item.findViewById(R.id.test_review_answers_layout);
        assertEquals(3, answers.getChildCount());
        assertEquals("Agua", ((TextView) answers.getChildAt(1)).getText().toString());

        // A skipped question, with no alternative chosen, still lists all of them.
        TestReviewDetailResponse skipped = new Gson().fromJson("{\"userItemAnswers\":[{\"id\":4011,\"isCorrect\":-1,"
                + "\"item\":{\"title\":\"Extintores\",\"itemAlternatives\":[{\"id\":40111,\"contentText\":\"CO2\","
                + "\"isAnswer\":true},{\"id\":40112,\"contentText\":\"Agua\"}]},\"answer\":{}}]}", TestReviewDetailResponse.class);
        // The item screen is also given a parsed answer with isCorrect -1 and an empty answer
        // object, which it must label Omitida.
        item = launch(TestReviewDetailsItemActivity.class, new Intent(app, TestReviewDetailsItemActivity.class)
                .putExtra(TestReviewDetailsItemActivity.EXTRAS_ANSWER_RESPONSE, skipped.getUserItemAnswers().get(0))).get();
        assertEquals("Omitida", text(item, R.id.test_review_correct_text));
        assertEquals(2, ((LinearLayout) item.findViewById(R.id.test_review_answers_layout)).getChildCount());
    }

    /** Question numbers count the items answered before, e.g. after leaving the test and coming back. */
    @Test
    public void questionNumbersContinueAfterAnsweredItems() {
        Intent intent = openTest();
        launchTest(intent);
        waitForQuestion("Pregunta 1 de 5: Extintores");
        // Any alternative will do here; the point is that item 1 gets answered.
        test.findViewById(40113).performClick();
        send();
        waitForQuestion("Pregunta 2 de 5: Elementos de protección");
        // Finishing and relaunching with the same intent must resume at the first unanswered item,
        // still numbered 2 of 5.
        test.finish();

        launchTest(intent);
        waitForQuestion("Pregunta 2 de 5: Elementos de protección");
        skip();
        waitForQuestion("Pregunta 3 de 5: Opinión");
    }

    /** Files over 50 MB and files of other kinds than the listed ones are refused before upload. */
    @Test
    public void oversizeOrUnsupportedUploadIsRefused() {
        launchTest(openTest());
        waitForQuestion("Pregunta 1 de 5: Extintores");
        // Four skips reach the upload question without answering anything.
        for (int i = 0; i < 4; i++) skip();
        waitForQuestion("Pregunta 5 de 5: Certificado");

        upload("content://documents/grande.pdf", new InputStream() {
            // A 51 MB stream of zeros, just over the 50 MB limit, is produced as it is read so no
            // large buffer is held.
            long left = 51L * 1024 * 1024;

            @Override
            public int read() {
                // The single-byte read counts down the same budget and returns -1 once it is
                // spent.
                return left-- > 0 ? 0 : -1;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                if (left <= 0) return -1;
                // n never exceeds what is left, so the stream ends at exactly 51 MB.
                int n = (int) Math.min(len, left);
                left -= n;
                Arrays.fill(b, off, off + n, (byte) 0);
                return n;
            }
        });
        assertEquals("El archivo es demasiado grande", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // A small file with an unlisted extension is refused by its kind, not its size.
        upload("content://documents/certificado.exe", new ByteArrayInputStream(new byte[10]));
        assertEquals("Formato de archivo no permitido", dialogMessage());
        // Neither refusal sends anything: item 4015 has no answer and the screen stays on question
        // 5.
        assertEquals(null, answer(4015));
        assertEquals("Pregunta 5 de 5: Certificado", text(test, R.id.questions_title_text));
    }
}
