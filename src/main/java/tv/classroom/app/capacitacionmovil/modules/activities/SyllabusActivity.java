/*
 * Hosts the SyllabusFragment declared in its layout and passes it the degree and course from the
 * intent. The launcher must supply extras; the degree sits under param_1 and is optional, and the
 * course sits under param_2. It also answers the external-write permission request with a download
 * toast.
 */
package tv.classroom.app.capacitacionmovil.modules.activities;

import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CourseModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.DegreeModel;
import tv.classroom.app.capacitacionmovil.modules.fragments.SyllabusFragment;
import tv.classroom.app.capacitacionmovil.modules.helpers.AppUtils;

public class SyllabusActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activityId = R.layout.activity_syllabus;
		navigationActivity = true;
		super.onCreate(savedInstanceState);
	}
	
	@Override
    protected void initializer(Bundle savedInstanceState) {
		super.initializer(savedInstanceState);

		// getExtras is used without a null check, so the intent must carry extras.
		DegreeModel degree = (DegreeModel) getIntent().getExtras().getSerializable(getString(R.string.param_1));
		CourseModel course = (CourseModel) getIntent().getExtras().getSerializable(getString(R.string.param_2));
		
		FragmentManager fm = getFragmentManager();
		// The fragment is found by id in the layout rather than created here.
		SyllabusFragment fragment = (SyllabusFragment) fm.findFragmentById(R.id.syllabusFragment);

		// Only a non-null degree is passed on, while the course is passed even when it is null.
		if(degree != null) {
			fragment.setCurrentDegree(degree);
		}
		
		fragment.setCurrentCourse(course);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		switch (requestCode) {
		// The write permission request is answered with download toasts. Granted gives a short download_ok.
		// Denied or cancelled gives a long download_denied.
		case AppUtils.PERMISSION_REQUEST_WRITE_EXTERNAL:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, R.string.download_ok, Toast.LENGTH_SHORT).show();				
			}
			else {
				Toast.makeText(this, R.string.download_denied, Toast.LENGTH_LONG).show();				
			}
			// Other request codes get only the handling done by super.
			return;
		}
	}
}
