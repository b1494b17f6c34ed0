/*
 * Shows the review of a single test question passed in as a serialized ItemAnswer extra. onCreate
 * sets the question text and screen title, styles a status badge by the answer's response type,
 * then builds one TextView per alternative, with icons marking the correct alternative and a
 * wrongly chosen one. Finally it appends the user's free-text answer if there is one. With no
 * extras or no ItemAnswer the layout stays as inflated.
 */
package tv.classroom.app.capacitacionmovil.modules.activities;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.ItemAlternative;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.TestReviewDetailResponse;

public class TestReviewDetailsItemActivity extends BaseActivity {

    public static final String EXTRAS_ANSWER_RESPONSE = "extras_answer_response";

    private TestReviewDetailResponse.ItemAnswer answersResponse;

    private TextView correctText;
    private TextView titleText;
    private LinearLayout answersLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activityId = R.layout.activity_test_review_detail_item;
        navigationActivity = true;
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        correctText = (TextView) findViewById(R.id.test_review_correct_text);
        titleText = (TextView) findViewById(R.id.test_review_title_text);
        answersLayout = (LinearLayout) findViewById(R.id.test_review_answers_layout);

        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            answersResponse = (TestReviewDetailResponse.ItemAnswer) extras.getSerializable(EXTRAS_ANSWER_RESPONSE);
            // getSerializable returns null when the extra is missing, so the screen stays empty
            // instead of failing in the getters below.
            if (null == answersResponse) {
                return;
            }
            // The question body and the screen title both come from the same item, which must be
            // non-null here.
            titleText.setText(answersResponse.getItem().getContentText());
            setTitle(answersResponse.getItem().getTitle());

            // Each of the four response types sets the badge's background, text color and label;
            // any other value leaves the badge as defined in the layout.
            switch (answersResponse.getResponseType()) {
                case CORRECT:
                    correctText.setBackgroundResource(R.drawable.green_rounded_bg);
                    correctText.setTextColor(getResources().getColor(R.color.review_item_correct_text));
                    correctText.setText(getString(R.string.test_review_correct));
                    break;
                case INCORRECT:
                    correctText.setBackgroundResource(R.drawable.red_rounded_bg);
                    correctText.setTextColor(getResources().getColor(R.color.review_item_wrong_text));
                    correctText.setText(getString(R.string.test_review_wrong));
                    break;
                // Skipped and pending share the yellow background and pending text color and
                // differ only in their label.
                case SKIPPED:
                    correctText.setText(getString(R.string.test_review_skipped));
                    correctText.setBackgroundResource(R.drawable.yellow_rounded_bg);
                    correctText.setTextColor(getResources().getColor(R.color.review_item_pending_text));
                    break;
                case PENDING:
                    correctText.setText(getString(R.string.test_review_pending));
                    correctText.setBackgroundResource(R.drawable.yellow_rounded_bg);
                    correctText.setTextColor(getResources().getColor(R.color.review_item_pending_text));
                    break;
            }

            if (null != answersResponse.getItemAlternatives()) {
                for (ItemAlternative alternative : answersResponse.getItemAlternatives()) {
                    // Rows are built in code and added to answersLayout in the order the
                    // alternatives are listed.
                    TextView text = new TextView(this);
                    // A bottom padding of 16 raw pixels, not density-independent units, separates
                    // the alternatives.
                    text.setPadding(0, 0, 0, 16);
                    text.setText(alternative.getContentText());
                    // The base icon depends only on whether this alternative is the correct one:
                    // the correct-item drawable, or the empty radio drawable otherwise.
                    if (alternative.isAnswer()) {
                        text.setCompoundDrawablesWithIntrinsicBounds(getResources()
                                .getDrawable(R.drawable.test_item_correct2x), null, null, null);
                    } else {
                        text.setCompoundDrawablesWithIntrinsicBounds(getResources()
                                .getDrawable(android.R.drawable.radiobutton_off_background), null, null, null);
                    }
                    // An alternative the user chose that is not the answer has its icon replaced
                    // with the incorrect one. A chosen correct alternative keeps the correct icon.
                    // With nothing chosen (skipped or pending) the icons stay as they are.
                    if (null != answersResponse.getAnswerItemAlternatives()) {
                        for (ItemAlternative alternativeAnswer : answersResponse.getAnswerItemAlternatives()) {
                            // Matching compares ids, not the alternative objects themselves.
                            if (alternative.getId() == alternativeAnswer.getId()) {
                                if (!alternative.isAnswer()) {
                                    text.setCompoundDrawablesWithIntrinsicBounds(getResources()
                                            .getDrawable(R.drawable.test_item_incorrect2x), null, null, null);
                                }
                            }
                        }
                    }
                    // Ten pixels of space between the icon and the text.
                    text.setCompoundDrawablePadding(10);
                    answersLayout.addView(text);
                }
            }
            // A free-text answer, if any, is added after all alternatives as a plain TextView.
            if (null != answersResponse.getAnswerText()) {
                TextView text = new TextView(this);
                text.setText(answersResponse.getAnswerText());
                answersLayout.addView(text);
            }
        }
    }
}
