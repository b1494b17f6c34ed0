/*
 * Adapts downloaded syllabus entries into rows inflated from row_syllabus_layout, with a
 * SyllabusRow holder cached in each row's tag for reuse. On every bind, getView first resets the
 * donut progress and the progress background, because recycled rows may carry state from another
 * entry. It then picks the image by content type: a video shows its thumbnail through Picasso, or
 * the default video drawable when there is no thumbnail URL, and a PDF shows the PDF icon. Last,
 * it hides the action button and sets the title.
 */
package tv.classroom.app.capacitacionmovil.modules.adapters.downloads;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.squareup.picasso.Picasso;

import java.util.List;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedSyllabus;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedVideo;
import tv.classroom.app.capacitacionmovil.modules.views.YanoneKaffeesatzRegularTextView;

public class DownloadedSyllabusAdapter extends BaseAdapter {

    private Context context;
    protected List<DownloadedSyllabus> currentData;


    /**
     * Cached child views of one row; progressBg is a plain View because only its background colour
     * is changed.
     */
    public static class SyllabusRow {
        ImageView syllabusImageView;
        DonutProgress donutProgress;
        ImageButton syllabusButton;
        YanoneKaffeesatzRegularTextView syllabusTitle;
        View progressBg ;

    }

    public DownloadedSyllabusAdapter(Context context, List<DownloadedSyllabus> list) {
        this.context = context;
        this.currentData = list;
    }

    @Override
    public int getCount() {
        // Requires a non-null list; the constructor stores it without checking.
        return currentData.size();
    }

    @Override
    public Object getItem(int position) {
        return currentData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadedSyllabus syllabus = currentData.get(position);
        View f;
        SyllabusRow userCellRow;
        // A recycled convertView must have come from this adapter, since its tag is cast to
        // SyllabusRow without a check.
        if (convertView == null) {
            userCellRow = new SyllabusRow();
            f = LayoutInflater.from(context).inflate(R.layout.row_syllabus_layout, null);

            userCellRow.syllabusTitle = (YanoneKaffeesatzRegularTextView) f.findViewById(R.id.syllabusTitle);
            userCellRow.syllabusImageView = (ImageView) f.findViewById(R.id.syllabusImageView);
            userCellRow.donutProgress = (DonutProgress) f.findViewById(R.id.donut_progress);
            userCellRow.progressBg = f.findViewById(R.id.progress_bg);
            userCellRow.syllabusButton = (ImageButton) f.findViewById(R.id.syllabus_button);
            f.setTag(userCellRow);
        } else {
            f = convertView;
            userCellRow = (SyllabusRow) convertView.getTag();
        }


        // Reset before the branches so that a recycled row never keeps another entry's progress
        // display or background.
        userCellRow.donutProgress.setVisibility(View.GONE);
        userCellRow.progressBg.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

        // The video is checked first, so an entry holding both a video and a PDF is drawn as a
        // video.
        if(syllabus.getVideo() != null){
            DownloadedVideo video = syllabus.getVideo() ;
            userCellRow.donutProgress.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(video.getThumbUrl())){
                Picasso.with(context).load(video.getThumbUrl()).into(userCellRow.syllabusImageView);
            }else {
                // With an empty or null thumbnail URL the bundled video icon is shown, which also
                // replaces any image left on a recycled row.
                userCellRow.syllabusImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.course_node_video));
            }

        }else if (syllabus.getPdf() != null){
            userCellRow.syllabusButton.setVisibility(View.VISIBLE);
            userCellRow.syllabusImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pdf_solid));
        }

        // Runs after the content branches, so the button ends hidden on every row, recycled ones
        // included.
        userCellRow.syllabusButton.setVisibility(View.GONE);

        userCellRow.syllabusTitle.setText(syllabus.getTitle());




        return f;
    }
}
