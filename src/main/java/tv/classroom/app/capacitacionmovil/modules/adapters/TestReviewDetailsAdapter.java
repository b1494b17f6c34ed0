/*
 * Fills one row per reviewed test answer with the question title, an icon for the answer's outcome
 * and a label for the question type. Views are cached in an ItemHolder stored as the row's tag.
 * Tapping a row opens TestReviewDetailsItemActivity with that answer attached as
 * "extras_answer_response".
 */
package tv.classroom.app.capacitacionmovil.modules.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.activities.TestReviewDetailsItemActivity;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.TestReviewDetailResponse;

public class TestReviewDetailsAdapter extends ArrayAdapter<TestReviewDetailResponse.ItemAnswer> {

    /**
     * The same list given to ArrayAdapter's constructor; getView reads items from it directly by
     * position.
     */
    private List<TestReviewDetailResponse.ItemAnswer> data;

    public TestReviewDetailsAdapter(Context context, List<TestReviewDetailResponse
            .ItemAnswer> itemAnswers) {
        super(context, R.layout.review_detail_item, itemAnswers);
        this.data = itemAnswers;
    }

    // View lookup cache
    private class ItemHolder {
        TextView title;
        TextView type;
        ImageView result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TestReviewDetailResponse.ItemAnswer itemAnswer = data.get(position);
        // Check if an existing view is being reused, otherwise inflate the view
        final ItemHolder viewHolder; // view lookup cache stored in tag
        Context context = getContext();

        if (convertView == null) {
            viewHolder = new ItemHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated against the parent for its layout params without attaching, as the ListView
            // adds the row itself.
            convertView = inflater.inflate(R.layout.review_detail_item, parent, false);
            viewHolder.title = (TextView) convertView.findViewById(R.id.review_title);
            viewHolder.type = (TextView) convertView.findViewById(R.id.review_type);
            viewHolder.result = (ImageView) convertView.findViewById(R.id.review_result_image);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemHolder) convertView.getTag();
        }

        viewHolder.title.setText(itemAnswer.getItem().getTitle());
        // Each answer outcome maps to its own drawable; the row image is set on every bind so
        // recycled rows don't keep a previous answer's icon.
        switch (itemAnswer.getResponseType()){
            case PENDING:
                viewHolder.result.setImageResource(R.drawable.test_item_pending2x);
                break;
            case SKIPPED:
                viewHolder.result.setImageResource(R.drawable.test_item_skipped2x);
                break;
            case CORRECT:
                viewHolder.result.setImageResource(R.drawable.test_item_correct2x);
                break;
            case INCORRECT:
                viewHolder.result.setImageResource(R.drawable.test_item_incorrect2x);
                break;
            case COMMENT:
                viewHolder.result.setImageResource(R.drawable.test_item_with_comments2x);
                break;
        }
        // Question types arrive as string codes. Codes without a case, such as "2", leave the
        // label as it was in the recycled row or the layout.
        switch (itemAnswer.getItem().getResponseType()){
            case "1": // multiple choice
                viewHolder.type.setText(context.getString(R.string.question_type_multiple));
                break;
            case "3": // free input
                viewHolder.type.setText(context.getString(R.string.question_type_input_free));
                break;
            case "4": // exact input
                viewHolder.type.setText(context.getString(R.string.question_type_input_exact));
                break;
            case "5": // file upload
                viewHolder.type.setText(context.getString(R.string.question_type_upload));
                break;
        }
        // The listener is replaced on every bind, so a recycled row always opens the answer it
        // currently shows. putExtra accepts itemAnswer only because ItemAnswer is Serializable or
        // Parcelable.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detailsIntent = new Intent(getContext(),
                        TestReviewDetailsItemActivity.class);
                detailsIntent.putExtra("extras_answer_response", itemAnswer);
                getContext().startActivity(detailsIntent);
            }
        });
        return convertView;
    }
}
