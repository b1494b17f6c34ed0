/*
 * Binds CourseModel entries to course rows showing a title, a progress bar and a thumbnail loaded
 * with Picasso. In registration mode, set through the four-argument constructor, each row also
 * shows the register button and the presential label, plus grade and attendance labels when those
 * values exist. The button's text and color are chosen from the enrollment state. Rows are
 * recycled through a holder in the view tag, so every optional view is reset on each bind before
 * it is shown again.
 */
package tv.classroom.app.capacitacionmovil.modules.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.BaseModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CourseModel;
import tv.classroom.app.capacitacionmovil.modules.views.CButtonColabReg;
import tv.classroom.app.capacitacionmovil.modules.views.YanoneKaffeesatzRegularTextView;

public class CoursesAdapter extends ListCustomAdapter {

  /**
   * Both flags default to false, which is what the two-argument constructor leaves them at.
   */
  private boolean isCoursesRegistration = false;
  private boolean isOnline = false;

  /**
   * Constructor
   */
  public CoursesAdapter(Context context, List<? extends BaseModel> courses) {
    super(context, courses);
    layoutId = R.layout.row_course_layout;
  }

  public CoursesAdapter(Context context,
      List<? extends BaseModel> courses,
      boolean isRegistration,
      boolean isOnline) {
    super(context, courses);
    this.isCoursesRegistration = isRegistration;
    this.isOnline = isOnline;
    layoutId = R.layout.row_course_layout;
  }

  @SuppressLint("InflateParams")
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CourseRow row;
    View view = convertView;
    // Each item is cast to CourseModel, so the list may hold only courses.
    CourseModel course = (CourseModel) currentData.get(position);

    if (view == null) {
      row = new CourseRow();
      view = inflater.inflate(layoutId, null);
      row.bgCell = (ImageView) view.findViewById(R.id.bgCell);
      row.courseImage = (ImageView) view.findViewById(R.id.courseImage);
      row.courseTitle = (YanoneKaffeesatzRegularTextView) view.findViewById(R.id.courseTitle);
      row.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
      row.presentialLabel = (TextView) view.findViewById(R.id.course_presential_label);
      row.registerButton = (CButtonColabReg) view.findViewById(R.id.course_register_button);
      row.gradeLabel = (TextView) view.findViewById(R.id.course_grade_label);
      row.assitanceLabel = (TextView) view.findViewById(R.id.course_assistance_label);

      view.setTag(row);
    } else {
      row = (CourseRow) view.getTag();
    }
    row.courseTitle.setText(course.getTitle());
    // The cast to int truncates, so a value of 42.9 would show as 42.
    row.progressBar.setProgress((int) course.getProgressCourse());

    // An empty thumbnail URL cancels any load still pending for this recycled ImageView and clears
    // it, so a previous course's image cannot appear or arrive late in this row.
    if (course.getImageThumbnail().length() > 0) {
      Picasso.with(context)
          .load(course.getImageThumbnail())
          .placeholder(R.drawable.course_thumb_placeholder)
          .into(row.courseImage);
    } else {
      Picasso.with(context).cancelRequest(row.courseImage);
      row.courseImage.setImageBitmap(null);
    }

    // All optional views start hidden on every bind, because a recycled row keeps whatever
    // visibility it had for its previous course.
    row.presentialLabel.setVisibility(TextView.GONE);
    row.registerButton.setVisibility(Button.GONE);
    row.gradeLabel.setVisibility(TextView.GONE);
    row.assitanceLabel.setVisibility(TextView.GONE);

    if (isCoursesRegistration) {
      row.registerButton.setVisibility(Button.VISIBLE);
      row.presentialLabel.setVisibility(TextView.VISIBLE);

      // A null acceptance state is shown like not_enrolled: the plain register text on the blue
      // button.
      if (course.getAccepted() != null) {
        switch (course.getAccepted()) {
          case enrolled:
            row.registerButton.setText(context.getString(R.string.register_ok));
            // Colors are read from resources through the context on each bind; setBackgroundColor
            // replaces any drawable background of the button.
            row.registerButton.setBackgroundColor(
                context.getResources().getColor(R.color.green_button));
            break;
          // Pending and requested look the same: the pending text on a gray button.
          case pending:
          case requested:
            row.registerButton.setText(context.getString(R.string.register_pending));
            row.registerButton.setBackgroundColor(
                context.getResources().getColor(R.color.grayColorText));
            break;
          case not_enrolled:
            row.registerButton.setText(context.getString(R.string.register));
            row.registerButton.setBackgroundColor(
                context.getResources().getColor(R.color.blueButtonColor));
            break;
          case not_authorized:
            row.registerButton.setText(context.getString(R.string.register_not_authorized));
            row.registerButton.setBackgroundColor(
                context.getResources().getColor(R.color.grayColorText));
            break;
        }
      } else {
        row.registerButton.setText(context.getString(R.string.register));
        row.registerButton.setBackgroundColor(
            context.getResources().getColor(R.color.blueButtonColor));
      }

      // This check runs after the switch and overrides it, so an already enrolled course shows the
      // enrolled text on a gray button even where the enrolled case would have chosen green.
      if (course.alreadyEnrolled()) {
        row.registerButton.setText(context.getString(R.string.register_ok));
        row.registerButton.setBackgroundColor(
            context.getResources().getColor(R.color.grayColorText));
      }

      // Grade and attendance labels appear only in registration mode and only when the model has a
      // value for them.
      if (course.getGrade() != null) {
        row.gradeLabel.setVisibility(TextView.VISIBLE);
        row.gradeLabel.setText(
            context.getString(R.string.grade_list_label, course.getGradeFormatted()));
      }

      if (course.getAssistance() != null) {
        row.assitanceLabel.setVisibility(TextView.VISIBLE);
        row.assitanceLabel.setText(
            context.getString(R.string.assistance_list_label, course.getAssistanceFormatted()));
      }
    }

    return view;
  }

  static public class CourseRow {
    ImageView bgCell;
    ImageView courseImage;
    YanoneKaffeesatzRegularTextView courseTitle;
    ProgressBar progressBar;
    TextView presentialLabel;
    CButtonColabReg registerButton;
    TextView gradeLabel;
    TextView assitanceLabel;
  }
}
