/*
 * Shows the question-by-question review of one test. onCreate reads the test title and id from the
 * launching intent, fills the header, requests the review detail through ApiHelper and opens an
 * indeterminate progress dialog, all only when extras are present. Results arrive through
 * EventBus: the success handler fills the list with a TestReviewDetailsAdapter over the user's
 * item answers, and the error handler shows a generic toast. Both paths close the dialog on the UI
 * thread.
 */
package tv.classroom.app.capacitacionmovil.modules.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.Subscribe;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.adapters.TestReviewDetailsAdapter;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiHelper;
import tv.classroom.app.capacitacionmovil.modules.events.GetTestReviewDetailErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetTestReviewDetailOkEvent;

public class TestReviewDetailsActivity extends BaseActivity {

    public static final String EXTRA_TEST_TITLE = "extra_test_title";
    public static final String EXTRA_TEST_ID = "extra_test_id";

    private String testTitle;

    private int testId;

    private TextView title;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are assigned before super.onCreate so they are already in place when the
        // base class's onCreate runs.
        activityId = R.layout.activity_test_review_detail;
        navigationActivity = true;
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listView = (ListView)findViewById(R.id.review_details_list);
        title = (TextView)findViewById(R.id.review_details_title);

        Bundle extras = getIntent().getExtras();
        if(null != extras) {
            testTitle = extras.getString(EXTRA_TEST_TITLE);
            // getInt yields 0 when the extra is absent, so a missing id still sends a request, for
            // test 0.
            testId = extras.getInt(EXTRA_TEST_ID);
            title.setText(getString(R.string.test_review_title, testTitle));
            ApiHelper.getTestReviewDetail(testId);
            showLoadingDialog();
        }
    }

    @Subscribe
    public void onGetTestReview(final GetTestReviewDetailOkEvent event) {
        // Event handlers may be called off the main thread, so the dialog and the ListView are
        // touched only inside runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                TestReviewDetailsAdapter adapter = new TestReviewDetailsAdapter(TestReviewDetailsActivity.this, event.response.getUserItemAnswers());
                listView.setAdapter(adapter);
            }
        });
    }

    @Subscribe
    public void onGetTestReviewError(GetTestReviewDetailErrorEvent event) {
        showDefaultError();
    }

    private void showDefaultError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                Toast.makeText(TestReviewDetailsActivity.this, R.string.error_message_generic, Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void showLoadingDialog() {
        progress = ProgressDialog.show(this, getString(R.string.loading), "", true);
    }

    /**
     * Does nothing when no dialog was opened or it is already closed, so both result handlers can
     * call it unconditionally.
     */
    public void dismissLoadingDialog() {
        if(progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
