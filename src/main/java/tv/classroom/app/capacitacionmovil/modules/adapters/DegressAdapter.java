/*
 * Binds DegreeModel entries to program rows. Each row shows the name, a subtitle naming the
 * presenting institution, a line counting courses and video lectures with singular or plural
 * wording, and a logo loaded with Picasso. Rows are recycled through a holder stored in the view
 * tag, and every field is rewritten on each bind so nothing from a previous degree remains.
 */
package tv.classroom.app.capacitacionmovil.modules.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.BaseModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.DegreeModel;
import tv.classroom.app.capacitacionmovil.modules.views.ColabRegTextView;
import tv.classroom.app.capacitacionmovil.modules.views.YanoneKaffeesatzRegularTextView;

public class DegressAdapter extends ListCustomAdapter {

    /**
	 * Constructor
	 * 
	 */
	public DegressAdapter(Context context, List<? extends BaseModel> degreesAsBaseModel) {
		super(context, degreesAsBaseModel);
		layoutId = R.layout.row_degree_layout;
	}


  @SuppressLint("InflateParams") @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    DegreeRow row;
    View view = convertView;
    // Each item is cast to DegreeModel, so the list must hold only degrees.
    DegreeModel degree = (DegreeModel) currentData.get(position);

    if (view == null) {
      row = new DegreeRow();
      view = inflater.inflate(layoutId, null);
      row.degreeTitle = (YanoneKaffeesatzRegularTextView) view.findViewById(R.id.degreeTitle);
      row.degreeSubTitle = (ColabRegTextView) view.findViewById(R.id.degreeSubTitle);
      row.degreeAditionalInfo = (ColabRegTextView) view.findViewById(R.id.degreeAditionalInfo);
      row.degreeImage = (ImageView) view.findViewById(R.id.imageView3);
      view.setTag(row);
    } else {
      row = (DegreeRow) view.getTag();
    }

    row.degreeTitle.setText(degree.getName());
    String videos;
    String coursesText;

    int coursesCount = degree.getCoursesCount();
    int lecturesCount = degree.getLecturesCount();

    coursesText = "";

    // Only a count of exactly 1 takes the singular string; 0 and every other count use the plural.
    // For 3 courses and 1 lecture the line reads 3, the COURSES text, a space, 1 and the
    // VIDEO_LECTURE text.
    if (coursesCount != 1) {
      coursesText += coursesCount + " " + getContext().getString(R.string.COURSES);
    } else {
      coursesText += coursesCount + " " + getContext().getString(R.string.COURSE);
    }

    videos = "" + coursesText + " ";

    if (lecturesCount != 1) {
      videos += lecturesCount + " " + getContext().getString(R.string.VIDEO_LECTURES);
    } else {
      videos += lecturesCount + " " + getContext().getString(R.string.VIDEO_LECTURE);
    }

    row.degreeAditionalInfo.setText(videos);

    // The subtitle is filled only when both the institution and its short name exist; otherwise it
    // is set to empty so a recycled row does not keep another degree's institution.
    if (degree.getInstitution() != null && degree.getInstitution().getShortName() != null) {
      row.degreeSubTitle.setText(
          " " + getContext().getString(R.string.PRESENTED_BY) + " " + degree.getInstitution()
              .getShortName());
    } else {
      row.degreeSubTitle.setText("");
    }

    // An empty logo URL cancels any pending load for the recycled ImageView and clears it, so an
    // earlier degree's logo does not show here.
    if (degree.getLogoUrl().length() > 0) {
      Picasso.with(this.context)
          .load(degree.getLogoUrl())
          .placeholder(R.drawable.program_thumb_icon)
          .into(row.degreeImage);
    } else {
      Picasso.with(this.context).cancelRequest(row.degreeImage);
      row.degreeImage.setImageBitmap(null);
    }

    return view;
  }

  static public class DegreeRow {
    YanoneKaffeesatzRegularTextView degreeTitle;
    ColabRegTextView degreeSubTitle;
    ColabRegTextView degreeAditionalInfo;
    ImageView degreeImage;
  }
}
