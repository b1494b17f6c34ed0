/*
 * Feeds a list view one row per downloaded course, inflating row_course_layout and caching its
 * child views in a CourseRow holder kept as the row's tag. getView reuses a recycled row when one
 * is passed in. It then fills in the title, hides the progress bar, and either loads the thumbnail
 * through Picasso or clears the image. The adapter holds the caller's list by reference and never
 * calls notifyDataSetChanged, so the caller has to trigger a redraw after changing or replacing
 * the data.
 */
package tv.classroom.app.capacitacionmovil.modules.adapters.downloads;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;

import java.util.List;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedCourse;
import tv.classroom.app.capacitacionmovil.modules.views.YanoneKaffeesatzRegularTextView;

public class DownloadedCoursesAdapter extends BaseAdapter {

    private Context context;
    protected List<DownloadedCourse> currentData;

    /**
     * Holds the row's child views so that rebinding a recycled row skips the findViewById lookups.
     */
    public static class CourseRow {
        ImageView bgCell;
        ImageView courseImage;
        YanoneKaffeesatzRegularTextView courseTitle;
        ProgressBar progressBar;
    }

    /**
     * The list must be non-null, because getCount and getView dereference it without a check.
     */
    public DownloadedCoursesAdapter(Context context, List<DownloadedCourse> list) {
        this.context = context ;
        this.currentData = list ;
    }

    @Override
    public int getCount() {
        return currentData.size() ;
    }

    @Override
    public Object getItem(int position) {
        return currentData.get(position) ;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadedCourse course = currentData.get(position) ;
        View f ;
        CourseRow userCellRow ;
        // Only a fresh row is inflated; a recycled convertView is expected to carry the CourseRow
        // tag set in this branch.
        if(convertView == null){
            userCellRow = new CourseRow() ;
            f = LayoutInflater.from(context).inflate(R.layout.row_course_layout,null) ;
            userCellRow.bgCell = (ImageView) f.findViewById(R.id.bgCell) ;
            userCellRow.courseImage = (ImageView) f.findViewById(R.id.courseImage) ;
            userCellRow.courseTitle = (YanoneKaffeesatzRegularTextView) f.findViewById(R.id.courseTitle) ;
            userCellRow.progressBar = (ProgressBar) f.findViewById(R.id.progressBar) ;
            f.setTag(userCellRow);
        }else{
            f = convertView ;
            userCellRow = (CourseRow) convertView.getTag() ;
        }


        userCellRow.courseTitle.setText(course.title);
        // Always hidden for downloaded rows, including recycled ones that might have shown it
        // before.
        userCellRow.progressBar.setVisibility(View.GONE);

        String thumb = course.thumbUrl ;
        if(!TextUtils.isEmpty(thumb)){
            Picasso.with(context).load(thumb).into(userCellRow.courseImage) ;
        }else{
            // Clearing the image keeps a recycled row from showing the previous course's thumbnail
            // when this course has none.
            userCellRow.courseImage.setImageBitmap(null);
        }




        return f ;
    }

    public List<DownloadedCourse> getCurrentData() {
        return currentData;
    }

    /**
     * Swaps the backing list; the caller must still call notifyDataSetChanged for the list view to
     * redraw.
     */
    public void setCurrentData(List<DownloadedCourse> currentData) {
        this.currentData = currentData;
    }
}
