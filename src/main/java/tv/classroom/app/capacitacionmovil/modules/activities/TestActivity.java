/*
 * Runs a test screen that loads a test and its items through ApiHelper, shows one question at a
 * time as radio buttons, checkboxes, a text field or a file upload, and then shows a result
 * summary. Control moves through EventBus handlers in a chain: getTest leads to onGetTestOk, then
 * getTestItems, then onGetTestItems, then showNextQuestion. Answers, skips and uploads advance
 * nextQuestionIndex until the items run out, which triggers getQuestionReview, displayResults and
 * getTestReviewDetail. A progress dialog is opened before most requests and closed by the matching
 * success or error handler. onPause and onResume send the course's Sence logout and login values
 * when its DegreeSettings say isSence.
 */
package tv.classroom.app.capacitacionmovil.modules.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiHelper;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.ItemAlternative;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.Test;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.TestAnswers;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.TestItem;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.TestReviewResponse;
import tv.classroom.app.capacitacionmovil.modules.dataManager.DataManager;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.DegreeSettings;
import tv.classroom.app.capacitacionmovil.modules.events.FileUploadAnswerErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.FileUploadAnswerOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetTestErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetTestItemsErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetTestItemsEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetTestOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetTestReviewDetailOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetTestReviewErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetTestReviewOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.PostTestAnswerErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.PostTestAnswerOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.ResetTestErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.ResetTestOkEvent;
import tv.classroom.app.capacitacionmovil.modules.helpers.AppUtils;
import tv.classroom.app.capacitacionmovil.modules.helpers.SenceHelper;
import tv.classroom.app.capacitacionmovil.modules.views.CButtonColabReg;

public class TestActivity extends BaseActivity {

    public static final String EXTRA_TEST_ID = "extra_test_id";
    public static final String EXTRA_SKIP_RESULTS = "extra_skip_results";
    /**
     * Allowed upload extensions for isFileValid, which only checks whether a key is present.
     * Lookup is case-sensitive, so "photo.JPG" is rejected while "photo.jpg" passes.
     */
    private static final Map<String, Boolean> fileExtensions = Collections.unmodifiableMap(new HashMap<String, Boolean>() {{
        put("doc", true);
        put("rtf", true);
        put("docx", true);
        put("xlsx", true);
        put("ppt", true);
        put("pptx", true);
        put("mpp", true);
        put("mppx", true);
        put("csv", true);
        put("pdf", true);
        put("rar", true);
        put("zip", true);
        put("avi", true);
        put("mpg", true);
        put("mp4", true);
        put("mov", true);
        put("sql", true);
        put("c", true);
        put("java", true);
        put("py", true);
        put("php", true);
        put("7z", true);
        put("tar", true);
        put("tgz", true);
        put("jpeg", true);
        put("gif", true);
        put("jpg", true);
        put("bmp", true);
        put("txt", true);
        put("swf", true);
        put("png", true);
        put("psd", true);
        put("ogg", true);
        put("wav", true);
        put("webm", true);
    }});
    /**
     * Request code for the document picker; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int PICK_FILE_REQUEST = 61322;
    private int courseId;
    private TextView titleText;
    private RadioGroup radioGroup;
    private LinearLayout checkboxesLayout;
    private View textAnswerLayout;
    private EditText textAnswerText;
    private WebView questionWebView;
    private CButtonColabReg sendAnswerButton;
    private View questionMainLayout;
    private View resultsLayout;
    private TextView resultsTitle;
    private TextView correctText;
    private TextView incorrectText;
    private TextView skippedText;
    private TextView pendingText;
    private TextView commentsText;
    private TextView resultsTotalText;
    private TextView gradeText;
    /**
     * Questions still to answer, as returned by getTestItems; replaced whenever items are
     * reloaded, including after a restart.
     */
    private List<TestItem> items;
    /**
     * Position in items of the question to show next. It is set to 0 on each load and incremented
     * by a skip, an accepted answer or an accepted upload.
     */
    private int nextQuestionIndex;
    private ProgressDialog progress;
    private String testTitle;
    private TextView checkAnswersText;
    private CButtonColabReg restartTestButton;
    private Test mTest;
    private ViewGroup scoreContainer;
    private ViewGroup uploadFileLayout;
    /**
     * The question on screen, or null once results are shown. Help menu preparation, the hint
     * popup, answer sending and file upload all read it.
     */
    private TestItem currentTestItem;
    /**
     * Set only after onPause sends a Sence logout, so onResume sends a login only when a logout
     * preceded it.
     */
    private boolean sencePaused = false;
    /**
     * When true, the activity finishes after the last question instead of fetching the review, and
     * a toast reports each answer's outcome.
     */
    private boolean skipResultSummary = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activityId = R.layout.question_layout;
        navigationActivity = true;
        super.onCreate(savedInstanceState);
        titleText = findViewById(R.id.questions_title_text);
        radioGroup = findViewById(R.id.questions_radio_group);
        checkboxesLayout = findViewById(R.id.questions_checkboxes_holder);
        textAnswerLayout = findViewById(R.id.questions_text_input_layout);
        questionMainLayout = findViewById(R.id.questions_main_layout);
        resultsLayout = findViewById(R.id.questions_result_layout);
        resultsTitle = findViewById(R.id.questions_result_title_text);
        correctText = findViewById(R.id.questions_result_correct_text);
        incorrectText = findViewById(R.id.questions_result_wrong_text);
        skippedText = findViewById(R.id.questions_result_skipped_text);
        pendingText = findViewById(R.id.questions_result_pending_text);
        commentsText = findViewById(R.id.questions_result_comments_text);
        resultsTotalText = findViewById(R.id.questions_result_total_text);
        gradeText = findViewById(R.id.questions_result_grade_text);
        textAnswerText = findViewById(R.id.questions_answer_edit);
        questionWebView = findViewById(R.id.questions_content_webview);
        checkAnswersText = findViewById(R.id.questions_result_check_text);
        restartTestButton = findViewById(R.id.question_result_restart_button);
        scoreContainer = findViewById(R.id.questions_result_score_container);
        uploadFileLayout = findViewById(R.id.questions_upload_layout);
        sendAnswerButton = findViewById(R.id.questions_send_button);
        // Initial restart button visibility from the DataManager flag. displayResults later
        // overrides it according to mTest.showReviewDetails().
        if (DataManager.currentDataManager().isShowRestartTest()) {
            restartTestButton.setVisibility(View.VISIBLE);
        } else {
            restartTestButton.setVisibility(View.GONE);
        }

        Bundle bundle = getIntent().getExtras();
        // The activity cannot start without extras, since the course id and test id come from
        // them.
        if (bundle == null) {
            throw new IllegalArgumentException("Must provide arguments");
        }

        // The course id key is taken from a string resource. It is used only to look up Sence
        // settings. A missing test id falls back to 0.
        courseId = bundle.getInt(getString(R.string.param_2));
        int testId = bundle.getInt(EXTRA_TEST_ID, 0);
        skipResultSummary = bundle.getBoolean(EXTRA_SKIP_RESULTS, false);
        // The request is sent before the loading dialog is shown and all answer layouts are
        // hidden; nothing is visible until onGetTestItems shows the first question.
        ApiHelper.getTest(testId);
        showLoadingDialog();
        hideLayouts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DegreeSettings settings = SenceHelper.getInstance().getDegreeSettings(courseId);
        // Re-login needs all three conditions: a prior logout, available settings, and a course
        // that uses Sence.
        if (sencePaused && settings != null && settings.isSence()) {
            ApiHelper.loginSence(courseId, settings.getSenceLogin(), true);
            sencePaused = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DegreeSettings settings = SenceHelper.getInstance().getDegreeSettings(courseId);
        if (settings != null && settings.isSence()) {
            ApiHelper.loginSence(courseId, settings.getSenceLogout(), true);
            sencePaused = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.test_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.test_menu_action_help) {
            return super.onOptionsItemSelected(item);
        }
        showHelpPopup(findViewById(R.id.test_menu_action_help));
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the menu from being displayed, so the help action appears only
        // while the current question has tip text. showNextQuestion and displayResults call
        // invalidateOptionsMenu so this is re-evaluated.
        return currentTestItem != null && !TextUtils.isEmpty(currentTestItem.getTipText());
    }

    /**
     * Builds a DialogPlus from hint_layout and fills it with the current question's tip. It relies
     * on currentTestItem being non-null, which the menu condition above ensures.
     */
    public void showHelpPopup(View anchor) {
        DialogPlus dialog = DialogPlus.newDialog(this)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

                    }
                })
                .setExpanded(true)
                .setContentHolder(new ViewHolder(R.layout.hint_layout))
                .setPadding(32, 32, 32, 32)
                .setExpanded(false)
                .create();

        TextView textView = dialog.getHolderView().findViewById(R.id.hint_content_text);
        textView.setText(currentTestItem.getTipText());
        dialog.show();
    }

    /**
     * Resets every answer widget and removes the dynamically added options, so nothing from the
     * previous question carries over before the next one is built.
     */
    private void hideLayouts() {
        radioGroup.setVisibility(View.GONE);
        checkboxesLayout.setVisibility(View.GONE);
        textAnswerLayout.setVisibility(View.GONE);
        questionMainLayout.setVisibility(View.GONE);
        resultsLayout.setVisibility(View.GONE);
        textAnswerText.setText("");
        radioGroup.removeAllViews();
        checkboxesLayout.removeAllViews();
    }

    private void showNextQuestion() {
        hideLayouts();
        if (nextQuestionIndex < items.size()) {
            questionMainLayout.setVisibility(View.VISIBLE);
            TestItem item = items.get(nextQuestionIndex);
            currentTestItem = item;
            invalidateOptionsMenu();
            uploadFileLayout.setVisibility(View.GONE);
            sendAnswerButton.setVisibility(View.VISIBLE);
            // Types "1", "3", "4" and "5" get answer controls. Any other type shows only the
            // question and the send button, and onSendAnswerClick then reports
            // error_question_support.
            switch (item.getResponseType()) {
                case "1":
                    // A question with one correct answer gets mutually exclusive radio buttons;
                    // any other count gets checkboxes that allow several selections.
                    if (item.getCorrectAnswersCount() == 1) {
                        radioGroup.setVisibility(View.VISIBLE);
                        for (ItemAlternative alternative : item.getItemAlternatives()) {
                            AppCompatRadioButton radioButton = new AppCompatRadioButton(this);
                            radioButton.setPadding(0, 10, 0, 10);
                            // Each view id is set to the alternative's id, so onSendAnswerClick
                            // can send the checked view ids directly as alternative ids.
                            radioButton.setId(alternative.getId());
                            radioButton.setText(alternative.getContentText());
                            radioGroup.addView(radioButton);
                        }
                    } else {
                        checkboxesLayout.setVisibility(View.VISIBLE);
                        for (ItemAlternative alternative : item.getItemAlternatives()) {
                            AppCompatCheckBox checkBox = new AppCompatCheckBox(this);
                            checkBox.setPadding(0, 10, 0, 10);
                            checkBox.setId(alternative.getId());
                            checkBox.setText(alternative.getContentText());
                            checkboxesLayout.addView(checkBox);
                        }
                    }
                    break;
                case "5":
                    // File questions hide the send button; the answer is submitted through the
                    // picker and processSelectedFile instead.
                    uploadFileLayout.setVisibility(View.VISIBLE);
                    sendAnswerButton.setVisibility(View.GONE);
                    break;
                case "3":
                case "4":
                    textAnswerLayout.setVisibility(View.VISIBLE);
                    break;
            }

            // items may hold only the unanswered questions, so the number is offset by how many
            // the test has beyond them. For example, with 10 test items and 4 returned, index 0
            // gives 0 + 10 - 4 + 1 = 7, shown as question 7 of 10.
            int questionNumber = nextQuestionIndex + mTest.getItemsCount() - items.size() + 1;
            titleText.setText(getString(R.string.test_question_title, questionNumber, mTest.getItemsCount(), item.getTitle()));
            questionWebView.loadDataWithBaseURL("", item.getContentHtml(), "text/html", "UTF-8", "");

        } else if (!skipResultSummary) {
            showLoadingDialog();
            ApiHelper.getQuestionReview(mTest.getId());
        } else {
            finish();
        }
    }

    /**
     * Clears the current question and refreshes the menu so the help action disappears. The score
     * and restart button are shown only when the test allows review details. The total adds five
     * counts: 3 correct, 1 wrong, 2 skipped, 0 pending and 1 commented give 7. A detail request
     * then decides whether the check-answers link is shown.
     */
    private void displayResults(TestReviewResponse response) {
        currentTestItem = null;
        invalidateOptionsMenu();
        resultsLayout.setVisibility(View.VISIBLE);
        if (mTest.showReviewDetails()) {
            scoreContainer.setVisibility(View.VISIBLE);
            restartTestButton.setVisibility(View.VISIBLE);
        } else {
            scoreContainer.setVisibility(View.GONE);
            restartTestButton.setVisibility(View.GONE);
        }

        int totalCount = response.getCorrectCount() + response.getIncorrectCount() + response.getSkippedCount() +
                response.getPendingCount() + response.getWithCommentsCount();
        resultsTitle.setText(getString(R.string.test_completed_title, testTitle));
        correctText.setText(getString(R.string.test_result_correct, response.getCorrectCount()));
        incorrectText.setText(getString(R.string.test_result_wrong, response.getIncorrectCount()));
        skippedText.setText(getString(R.string.test_result_skipped, response.getSkippedCount()));
        pendingText.setText(getString(R.string.test_result_pending, response.getPendingCount()));
        commentsText.setText(getString(R.string.test_result_comments, response.getWithCommentsCount()));
        resultsTotalText.setText(getString(R.string.test_result_total, totalCount));
        gradeText.setText(response.getFormattedGrade());
        ApiHelper.getTestReviewDetail(mTest.getId());
        showLoadingDialog();
    }

    public void onCheckAnswersClick(View view) {
        Intent intent = new Intent(this, TestReviewDetailsActivity.class);
        // The literal key matches the value of EXTRA_TEST_ID.
        intent.putExtra("extra_test_id", mTest.getId());
        intent.putExtra("extra_test_title", mTest.getTitle());
        startActivity(intent);
    }

    public void onSendAnswerClick(View view) {
        // getCheckedRadioButtonId returns -1 when no radio button is selected, and that value is
        // what the single-choice branch tests.
        int radioButtonOption = radioGroup.getCheckedRadioButtonId();
        TestAnswers testAnswers = new TestAnswers();
        testAnswers.setItemId(currentTestItem.getId());
        switch (currentTestItem.getResponseType()) {
            case "1": //Alternatives
                if (currentTestItem.getCorrectAnswersCount() == 1) {
                    if (radioButtonOption == -1) {
                        showError(getString(R.string.error_choose_option));
                        return;
                    } else {
                        testAnswers.addAlternativeId(radioButtonOption);
                    }
                } else {
                    // Collects every checked checkbox id; at least one must be selected before
                    // anything is sent.
                    for (int a = 0; a < checkboxesLayout.getChildCount(); a++) {
                        AppCompatCheckBox checkBox = (AppCompatCheckBox) checkboxesLayout.getChildAt(a);
                        if (checkBox.isChecked()) {
                            testAnswers.addAlternativeId(checkBox.getId());
                        }
                    }
                    if (testAnswers.getItemAlternatives().size() == 0) {
                        showError(getString(R.string.error_choose_option));
                        return;
                    }
                }
                break;
            case "3":
            case "4":
                String editResponse = textAnswerText.getText().toString();
                // Empty text is flagged on the field itself rather than with a dialog, and no
                // request is sent.
                if (TextUtils.isEmpty(editResponse)) {
                    textAnswerText.setError(getString(R.string.error_field_empty));
                    return;
                } else {
                    testAnswers.setText(editResponse);
                }
                break;
            default:
                showError(getString(R.string.error_question_support));
                return;
        }
        // The index is not advanced here; onPostTestAnswerOk does that once the server accepts the
        // answer. Clearing the radio selection prevents a stale choice from remaining.
        ApiHelper.sendTestAnswers(testAnswers);
        showLoadingDialog();
        radioGroup.check(-1);
    }

    /**
     * Skipping only moves the local index forward and sends nothing to the server.
     */
    public void onSkipClick(View view) {
        nextQuestionIndex++;
        showNextQuestion();
    }

    /**
     * After confirmation the test is reset on the server; onRestartTestOk then reloads the items,
     * which sets the index back to 0.
     */
    public void onRestartTestClick(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TestActivity.this)
                .setTitle(R.string.test_restart_button)
                .setMessage(R.string.test_restart_message)
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ApiHelper.resetTest(mTest.getId());
                        showLoadingDialog();
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        alertDialogBuilder.show();
    }

    public void onUploadFileClicked(View view) {
        // The picker accepts any MIME type; processSelectedFile checks size and extension after a
        // file is chosen.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, PICK_FILE_REQUEST);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetTestItems(GetTestItemsEvent event) {
        // An empty item list means no questions remain, so the review is requested directly and
        // the loading dialog stays open until onGetTestReview closes it. skipResultSummary is not
        // consulted on this path.
        if (event.items.size() == 0) {
            ApiHelper.getQuestionReview(mTest.getId());
            return;
        }
        dismissLoadingDialog();
        items = event.items;
        nextQuestionIndex = 0;
        showNextQuestion();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetTestItemsError(GetTestItemsErrorEvent event) {
        showDefaultError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetTestReview(GetTestReviewOkEvent event) {
        dismissLoadingDialog();
        displayResults(event.review);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetTestReviewError(GetTestReviewErrorEvent event) {
        showDefaultError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostTestAnswerOk(PostTestAnswerOkEvent event) {
        dismissLoadingDialog();
        if (skipResultSummary) {
            // Outcome toasts are shown only in skip-summary mode, because that mode shows no final
            // results; response types other than these three show nothing.
            switch (event.getResponse().getResponseType()) {
                case CORRECT:
                    Toast.makeText(context, R.string.correct_answer, Toast.LENGTH_SHORT).show();
                    break;
                case INCORRECT:
                    Toast.makeText(context, R.string.wrong_answer, Toast.LENGTH_SHORT).show();
                    break;
                case SKIPPED:
                    Toast.makeText(context, R.string.skipped_answer, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        nextQuestionIndex++;
        showNextQuestion();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostTestAnswerError(PostTestAnswerErrorEvent event) {
        dismissLoadingDialog();
        showDefaultError();
    }

    /**
     * Without a thread mode, EventBus runs this handler on whichever thread posted the event. It
     * stores the test and its title, then chains the items request.
     */
    @Subscribe
    public void onGetTestOk(GetTestOkEvent event) {
        mTest = event.test;
        testTitle = mTest.getTitle();
        setTitle(testTitle);
        ApiHelper.getTestItems(mTest.getId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetTestError(GetTestErrorEvent event) {
        showDefaultError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetTestReview(GetTestReviewDetailOkEvent event) {
        dismissLoadingDialog();
        // The check-answers link is hidden when the user has no recorded answers to review.
        if (event.response.getUserItemAnswers().size() == 0) {
            checkAnswersText.setVisibility(View.GONE);
        } else {
            checkAnswersText.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestartTestOk(ResetTestOkEvent event) {
        hideLoading();
        // Re-requesting items after a reset makes onGetTestItems start again from the first
        // question.
        ApiHelper.getTestItems(mTest.getId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestartTestError(ResetTestErrorEvent event) {
        showDefaultError();
    }

    /**
     * Shared by all error handlers: it closes any open loading dialog and shows a generic toast.
     */
    private void showDefaultError() {
        dismissLoadingDialog();
        Toast.makeText(this, R.string.error_message_generic, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void uploadAnswerOkEvent(FileUploadAnswerOkEvent event) {
        dismissLoadingDialog();
        nextQuestionIndex++;
        showNextQuestion();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void uploadAnswerErrorEvent(FileUploadAnswerErrorEvent event) {
        dismissLoadingDialog();
        showDefaultError();
    }

    private void showLoadingDialog() {
        // The indeterminate dialog is stored in progress so that dismissLoadingDialog can close it
        // later.
        progress = ProgressDialog.show(this, getString(R.string.loading), "", true);
    }

    public void dismissLoadingDialog() {
        // Does nothing when no dialog was created or the dialog is already closed.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    private boolean isFileValid(@Nullable String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        // The name must contain exactly one dot. "report.pdf" splits into two parts and is
        // accepted, while "my.report.pdf" (three parts) and "README" (one part) are rejected.
        String[] parts = fileName.split("\\.");
        if (parts.length != 2) {
            return false;
        }

        return fileExtensions.get(parts[1]) != null;
    }

    private void processSelectedFile(Uri uri) {
        // Copies the picked content to a File. A null result is reported as a generic error.
        File file = AppUtils.getCopyFileFromUri(this, uri);
        if (file != null) {
            // Integer division truncates to whole megabytes, so a 50.9 MB file counts as 50 and
            // passes, while a 51 MB file is rejected. Size is checked before the extension.
            long fileSizeMb = file.length() / 1024 / 1024;
            if (fileSizeMb > 50) {
                showError(R.string.file_size_error);
                return;
            }

            if (!isFileValid(file.getName())) {
                showError(R.string.file_format_error);
                return;
            }

            showLoadingDialog();
            // The file is sent with the test id and the current question's id; uploadAnswerOkEvent
            // advances to the next question when the upload succeeds.
            ApiHelper.sendTestAnswersFile(mTest.getId(), currentTestItem.getId(), file);
        } else {
            showDefaultError();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == PICK_FILE_REQUEST) {
            // A cancelled pick is ignored without a message; only an OK result with no intent is
            // reported as an error.
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    processSelectedFile(intent.getData());
                } else {
                    showDefaultError();
                }
            }
        }
    }
}
