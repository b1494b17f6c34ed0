/*
 * Drives the degrees and all-courses sections of the home against the server's data. A row either
 * opens an in-app screen or fires an ACTION_VIEW intent to a web link. Pulling the degrees list
 * asks the server again, so a changed enrolment shows up, while the courses screen refills from
 * data it already holds. With Robolectric's activity check on, the link intent finds no handler
 * and the app shows its generic error toast instead of leaving the list.
 */
package tv.classroom.app.capacitacionmovil;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import tv.classroom.app.capacitacionmovil.modules.activities.CoursesActivity;
import tv.classroom.app.capacitacionmovil.modules.activities.SyllabusActivity;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CourseModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.DegreeModel;
import tv.classroom.app.capacitacionmovil.modules.fragments.CoursesFragment;
import tv.classroom.app.capacitacionmovil.modules.fragments.DegressFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 and 7: the degrees and all-courses lists of the home and where their rows lead. */
public class CatalogTest extends HomeTestCase {

    @Test
    public void degreesRefreshAndOpenTheirCoursesOrRedirect() {
        Activity home = home().get();
        ListView degrees = section(home, 0, R.id.degressListView, 2);
        assertEquals("Programa de Prevención", text(row(degrees, 0), R.id.degreeTitle));
        assertEquals("3 cursos 1 videoclase", text(row(degrees, 0), R.id.degreeAditionalInfo));

        // The user leaves course 103; pulling the list down asks the server again.
        synchronized (server.state) {
            // Setting course 103's enrolment value to 0 under the state lock changes what the next
            // degrees request returns. The first degree then lists two courses instead of three.
            server.state.enrolments.get(11).put(103, 0);
        }
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh_layout);
        // Refreshing is switched on by hand, as a real swipe would do, so the later assert shows
        // that the refresh turned it off.
        swipe.setRefreshing(true);
        ((DegressFragment) content(home)).onRefresh();
        waitFor(() -> ((DegreeModel) degrees.getAdapter().getItem(0)).getCourses().size() == 2);
        assertFalse(swipe.isRefreshing());

        click(degrees, 0);
        Intent courses = nextStarted();
        assertStarted(courses, CoursesActivity.class);
        // nextStarted only records the intent, so the courses screen is built from it explicitly.
        Activity screen = Robolectric.buildActivity(CoursesActivity.class, courses).setup().get();
        ListView list = list(screen, R.id.coursesListView, 2);
        assertEquals("Curso SENCE", text(row(list, 1), R.id.courseTitle));
        // The degree's own courses are shown again on a pull, with no request.
        SwipeRefreshLayout coursesSwipe = screen.findViewById(R.id.swipe_refresh_layout);
        coursesSwipe.setRefreshing(true);
        ((CoursesFragment) screen.getFragmentManager().findFragmentById(R.id.coursesFragment)).onRefresh();
        // This is checked straight after onRefresh with no waiting, which holds only because this
        // refresh finishes on the spot.
        assertFalse(coursesSwipe.isRefreshing());

        click(degrees, 1);
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://learning.example.org/program/52", outside.getDataString());

        // With no app for the link an error shows, and the list stays.
        shadowOf(app).checkActivities(true);
        click(degrees, 1);
        assertEquals(app.getString(R.string.error_message_generic), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allCoursesOpenTheSyllabusOrRedirect() {
        Activity home = home().get();
        ListView courses = section(home, 1, R.id.coursesListView, 4);

        click(courses, 0);
        Intent syllabus = nextStarted();
        assertStarted(syllabus, SyllabusActivity.class);
        // The picked CourseModel travels in the param_2 extra; row 0 is course 101.
        assertEquals(101, ((CourseModel) syllabus.getSerializableExtra("param_2")).getIdCourse());

        click(courses, 3);
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://learning.example.org/course/107", outside.getDataString());

        shadowOf(app).checkActivities(true);
        click(courses, 3);
        assertEquals(app.getString(R.string.error_message_generic), ShadowToast.getTextOfLatestToast());
    }
}
