/*
 * Hosts the CoursesFragment declared in activity_courses, with an up button instead of the drawer.
 * It hands the fragment the degree from the launching intent, stored under the param_1 string key,
 * plus the EXTRA_LOAD_ALL_COURSES flag.
 */
package tv.classroom.app.capacitacionmovil.modules.activities;

import android.os.Bundle;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.DegreeModel;
import tv.classroom.app.capacitacionmovil.modules.fragments.CoursesFragment;

public class CoursesActivity extends BaseActivity {

    private boolean loadAllCourses = false;
    public static final String EXTRA_LOAD_ALL_COURSES = "extra_load_all_courses";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields must be set before super.onCreate, which reads them to inflate the layout
        // and choose up-navigation.
        activityId = R.layout.activity_courses;
        navigationActivity = true;

        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            loadAllCourses = extras.getBoolean(EXTRA_LOAD_ALL_COURSES, false);
        }
    }


    @Override
    protected void initializer(Bundle savedInstanceState) {
        super.initializer(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();
        // Expects the intent extras to exist and to hold a Serializable DegreeModel under the
        // param_1 resource string. The fragment is looked up by id in the inflated layout.
        DegreeModel currentDegree = (DegreeModel)bundle.getSerializable(getString(R.string.param_1));

        CoursesFragment frag = (CoursesFragment)getFragmentManager().findFragmentById(R.id.coursesFragment);
        frag.setLoadAllCourses(loadAllCourses);
        frag.setCurrentDegree( currentDegree );
    }
}
