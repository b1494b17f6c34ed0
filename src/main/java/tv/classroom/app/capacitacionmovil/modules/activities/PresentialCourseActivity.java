/*
 * Shows one course's details from a CourseModel passed in the launching intent and lets the user
 * request registration. initializer reads the course and the online flag, then loadViews binds the
 * widgets and loadData fills them; loadData must run after loadViews because it writes to those
 * fields. A register tap calls ApiHelper and shows a loading dialog, and the outcome returns as
 * bus events on the main thread: success marks the course pending and re-runs loadData, an error
 * shows a toast, and a closed course ends the screen. The isOnline flag swaps the dates,
 * institution and relator rows for a single start date.
 */
package tv.classroom.app.capacitacionmovil.modules.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiHelper;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CourseModel;
import tv.classroom.app.capacitacionmovil.modules.events.PresentialCourseClosed;
import tv.classroom.app.capacitacionmovil.modules.events.RegisterCourseErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.RegisterCourseOkEvent;
import tv.classroom.app.capacitacionmovil.modules.helpers.AppUtils;
import tv.classroom.app.capacitacionmovil.modules.views.CButtonColabReg;

public class PresentialCourseActivity extends BaseActivity {
	/**
	 * Boolean intent extra. When it is absent the value is false, which selects the presential
	 * rows and registerPresentialCourse.
	 */
	public static final String EXTRA_IS_ONLINE = "extra_is_online";

	// UI
	private TextView titleText;
	private TextView summaryText;
	private TextView objectivesText;
	private TextView startDateTitle;
	private TextView startDateText;
	private TextView endDateText;
	private TextView institutionText;
	private TextView placeText;
	private TextView datesText;
	private TextView datesTitle;
	private TextView relatorText;
	private TextView relatorTitle;
	private TextView gradeTitleText;
	private TextView gradeText;
	private TextView assistanceTitleText;
	private TextView assistanceText;
	private CButtonColabReg registerButton;
	private TextView institutionTitle;
	private TextView placeTitle;
	private TextView maxEnrollDateText;
	private TextView durationText;
	private TextView durationTitle;

	// Data
	private CourseModel course;
	/**
	 * Copied from the course in initializer and used by every registration call in the click
	 * listener.
	 */
	private int courseId;
	private boolean isOnline = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both assignments come before super.onCreate, so anything the base class reads from them
		// while creating the screen sees these values.
		activityId = R.layout.activity_presential_course;
		navigationActivity = true;
		super.onCreate(savedInstanceState);
	}

	/**
	 * Must run before loadData, which dereferences each of these fields without null checks.
	 */
	private void loadViews(){
		titleText = (TextView) findViewById(R.id.course_title_text);
		objectivesText = (TextView) findViewById(R.id.course_objective_text);
		institutionTitle = (TextView) findViewById(R.id.course_institution_title_text);
		institutionText = (TextView) findViewById(R.id.course_institution_text);
		placeTitle = (TextView) findViewById(R.id.course_place_title_text);
		placeText = (TextView) findViewById(R.id.course_place_text);
		datesTitle = (TextView) findViewById(R.id.course_dates_title_text);
		datesText = (TextView) findViewById(R.id.course_dates_text);
		gradeTitleText = (TextView) findViewById(R.id.course_grade_title_text);
		gradeText = (TextView) findViewById(R.id.course_grade_text);
		assistanceTitleText = (TextView) findViewById(R.id.course_assistance_title_text);
		assistanceText = (TextView) findViewById(R.id.course_assistance_text);
		registerButton = (CButtonColabReg) findViewById(R.id.course_register_button);
		maxEnrollDateText = (TextView) findViewById(R.id.course_max_date_text);
		durationText = (TextView) findViewById(R.id.course_duration_text);
		durationTitle = (TextView) findViewById(R.id.course_duration_title_text);
		endDateText = (TextView) findViewById(R.id.course_end_date_text);
		relatorText = (TextView) findViewById(R.id.course_relator_text);
		relatorTitle = (TextView) findViewById(R.id.course_relator_title_text);
		summaryText = (TextView) findViewById(R.id.course_summary_text);
		startDateTitle = (TextView) findViewById(R.id.course_start_date_title_text);
		startDateText = (TextView) findViewById(R.id.course_start_date_text);
	}

	@Override
	protected void initializer(Bundle savedInstanceState) {
		super.initializer(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Without extras, or without a course, the screen shows only a toast. Views are never
		// bound and loadData never runs.
		if(extras == null){
			showGenericError();
			return;
		}

		// The course is read under the key held in the param_1 string resource. A missing key
		// gives null and the branch below; a value of another type throws ClassCastException at
		// the cast.
		course = (CourseModel) extras.getSerializable(getString(R.string.param_1));

		if(course == null){
			showGenericError();
			return;
		}

		courseId = course.getIdCourse();

		isOnline = extras.getBoolean(EXTRA_IS_ONLINE, false);

		loadViews();
		loadData();
	}

	private void loadData(){
		titleText.setText(course.getTitle());
		summaryText.setText(course.getSummary());
		objectivesText.setText(Html.fromHtml(course.getDescription()));
		institutionText.setText(course.getInstitutionName());
		// isEmpty treats null and "" alike, so both hide the place title together with its text.
		if(TextUtils.isEmpty(course.getNamePlace())){
			placeTitle.setVisibility(View.GONE);
			placeText.setVisibility(View.GONE);
		}else {
			placeTitle.setVisibility(View.VISIBLE);
			placeText.setVisibility(View.VISIBLE);
			placeText.setText(course.getNamePlace());
		}

		// Joins the date strings with newlines, so ["A","B"] gives "A\nB". The separator test
		// looks at the text built so far, so a leading empty entry adds no blank line.
		String dates = "";
		for(String date: course.getDates(PresentialCourseActivity.this)){
			if(!TextUtils.isEmpty(dates)){
				dates = dates.concat("\n");
			}
			dates = dates.concat(date);
		}
		datesText.setText(dates);

		// The calendar is in UTC and the text is formatted in UTC, so the shown day follows the
		// stored epoch millis in UTC on any device zone. The same calendar is reused for the end
		// date below.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(course.getMaxTimeEnroll());
		maxEnrollDateText.setText(AppUtils.formatDate(cal.getTime(), TimeZone.getTimeZone("UTC")));

		if (course.getDuration() == null) {
			durationText.setVisibility(View.GONE);
			durationTitle.setVisibility(View.GONE);
		} else {
			durationText.setVisibility(View.VISIBLE);
			durationTitle.setVisibility(View.VISIBLE);
			// Locale.US keeps the digits ASCII whatever the device locale is.
			durationText.setText(String.format(Locale.US, "%d", course.getDuration()));
		}

		cal.setTimeInMillis(course.getEndDate());

		endDateText.setText(AppUtils.formatDate(cal.getTime(), TimeZone.getTimeZone("UTC")));

		String relators = "";
		for(String relator: course.getRelatorsNames()){
			if(!TextUtils.isEmpty(relators)){
				relators = relators.concat("\n");
			}
			relators = relators.concat(relator);
		}

		// trim also strips the joining newlines, so names that are all blank, e.g. ["", " "]
		// joined to " ", count as none and the fixed label "Interno" is shown.
		if(TextUtils.isEmpty(relators.trim())){
			relators = "Interno";
		}

		relatorText.setText(relators);

		if(course.getGrade() == null){
			gradeTitleText.setVisibility(View.GONE);
			gradeText.setVisibility(View.GONE);
		}else {
			gradeTitleText.setVisibility(View.VISIBLE);
			gradeText.setVisibility(View.VISIBLE);
			gradeText.setText(course.getGradeFormatted());
		}

		if(course.getAssistance() == null){
			assistanceTitleText.setVisibility(View.GONE);
			assistanceText.setVisibility(View.GONE);
		}else {
			assistanceTitleText.setVisibility(View.VISIBLE);
			assistanceText.setVisibility(View.VISIBLE);
			assistanceText.setText(course.getAssistanceFormatted());
		}

		// A null status leaves the button with its layout text and colour. pending and requested
		// share one grey look; not_authorized is also grey but has its own label.
		if(course.getAccepted() != null){
			switch(course.getAccepted()){
				case pending:
				case requested:
					registerButton.setText(context.getString(R.string.register_pending));
					registerButton.setBackgroundColor(context.getResources().getColor(R.color.grayColorText));
					break;
				case enrolled:
					registerButton.setText(context.getString(R.string.register_ok));
					registerButton.setBackgroundColor(context.getResources().getColor(R.color.green_button));
					break;
				case not_enrolled:
					registerButton.setText(context.getString(R.string.register));
					registerButton.setBackgroundColor(context.getResources().getColor(R.color.blueButtonColor));
					break;
				case not_authorized:
					registerButton.setText(context.getString(R.string.register_not_authorized));
					registerButton.setBackgroundColor(context.getResources().getColor(R.color.grayColorText));
					break;
			}
		}

		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status is read at tap time, not when the listener was made. After
				// onRegisterCourseOk sets pending, a further tap only shows the pending toast.
				if(course.getAccepted() != null){
					switch(course.getAccepted()){
						case pending:
						case requested:
							Toast.makeText(context, R.string.registration_pending, Toast.LENGTH_SHORT).show();
							break;
						case enrolled:
							Toast.makeText(context, R.string.already_registered, Toast.LENGTH_SHORT).show();
							break;
						case not_enrolled:
							if(isOnline){
								ApiHelper.registerOnlineCourse(courseId);
							}else {
								ApiHelper.registerPresentialCourse(courseId);
							}
							// The dialog stays until one of the three bus handlers below calls
							// hideLoading.
							showLoading(getString(R.string.LOADING), null);
							break;
						case not_authorized:
							Toast.makeText(context, R.string.register_not_authorized, Toast.LENGTH_SHORT).show();
							break;
					}
				} else if(isOnline){
					ApiHelper.registerOnlineCourse(courseId);
				}
			}
		});

		if(isOnline){
			datesTitle.setVisibility(View.GONE);
			datesText.setVisibility(View.GONE);
			institutionText.setVisibility(View.GONE);
			institutionTitle.setVisibility(View.GONE);
			relatorText.setVisibility(View.GONE);
			relatorTitle.setVisibility(View.GONE);

			startDateTitle.setVisibility(View.VISIBLE);
			startDateText.setVisibility(View.VISIBLE);

			// This calendar uses the device zone, but getTime gives the same instant either way,
			// so the start date is still formatted in UTC like the other dates.
			Calendar startDate = Calendar.getInstance();
			startDate.setTimeInMillis(course.getStartDate());
			startDateText.setText(AppUtils.formatDate(startDate.getTime(), TimeZone.getTimeZone("UTC")));
		} else {
			datesTitle.setVisibility(View.VISIBLE);
			datesText.setVisibility(View.VISIBLE);
			startDateTitle.setVisibility(View.GONE);
			startDateText.setVisibility(View.GONE);
		}
	}

	private void showGenericError(){
		Toast.makeText(context, R.string.error_message_generic, Toast.LENGTH_SHORT).show();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRegisterCourseOk(RegisterCourseOkEvent event){
		Toast.makeText(context, R.string.registration_sent, Toast.LENGTH_SHORT).show();
		hideLoading();

		// Setting pending and re-running loadData repaints the button with the pending label and
		// replaces the click listener, so later taps give the pending toast and send no second
		// request.
		course.setAccepted(CourseModel.CourseAcceptedType.pending);
		loadData();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRegisterCourseError(RegisterCourseErrorEvent event){
		showGenericError();
		hideLoading();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCourseClosed(PresentialCourseClosed event){
		hideLoading();
		Toast.makeText(context, R.string.course_closed, Toast.LENGTH_SHORT).show();
		// Ends the screen after the toast, with the dialog already dismissed.
		finish();
	}
}
