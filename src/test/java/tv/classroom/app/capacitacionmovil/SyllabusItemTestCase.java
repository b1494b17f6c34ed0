/*
 * Base class for tests that open items of a course syllabus the way the app does. course requests
 * the course details through ApiHelper and catches the reply on a temporary EventBus subscriber.
 * openSyllabus passes that course to SyllabusActivity and waits until rows appear, and openItem
 * taps a row and returns the intent the app started. run executes a started DownloadContentIntent
 * on the test thread.
 */
package tv.classroom.app.capacitacionmovil;

import android.content.Intent;
import android.widget.ListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.robolectric.Robolectric;

import tv.classroom.app.capacitacionmovil.modules.activities.SyllabusActivity;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiHelper;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CourseModel;
import tv.classroom.app.capacitacionmovil.modules.events.GetCourseDetailsOkEvent;
import tv.classroom.app.capacitacionmovil.modules.helpers.AppUtils;
import tv.classroom.app.capacitacionmovil.modules.services.DownloadContentIntent;

import static org.junit.Assert.assertEquals;

/**
 * Opens syllabus items as the app does: the course's syllabus screen, a tap on its row, and the
 * screen the app then starts. The welcome popup is turned off so it never covers a dialog under test.
 */
public abstract class SyllabusItemTestCase extends AppTestCase {

    @Before
    public void noWelcomePopup() {
        AppUtils.setShowWelcomePopup(app, false);
    }

    /** The course as the server describes it, as the courses list hands it to the syllabus. */
    protected CourseModel course(int id) {
        CourseCatcher catcher = new CourseCatcher();
        // The catcher is registered before the request is sent so the reply event cannot arrive
        // unseen.
        EventBus.getDefault().register(catcher);
        ApiHelper.getCourseDetails(id);
        waitFor(() -> catcher.course != null);
        // Unregistering keeps later course-detail events from reaching a catcher that is no longer
        // used.
        EventBus.getDefault().unregister(catcher);
        return catcher.course;
    }

    protected ListView openSyllabus(int courseId) {
        // The extra key comes from the param_2 string resource, the same key SyllabusTest reads
        // the course back from.
        Intent intent = new Intent(app, SyllabusActivity.class).putExtra(app.getString(R.string.param_2), course(courseId));
        SyllabusActivity syllabus = launch(SyllabusActivity.class, intent).get();
        ListView list = syllabus.findViewById(R.id.syllabusListView);
        // Rows are loaded asynchronously, so the list is polled until it has at least one.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** Taps the syllabus row at position and returns the intent of the screen the app opens. */
    protected Intent openItem(int courseId, int position) {
        click(openSyllabus(courseId), position);
        return nextStarted();
    }

    /** Runs a started download as Android runs an IntentService: create, then the handler. */
    protected static void run(Intent started) {
        // Fails early when the started component is not the download service.
        assertEquals(DownloadContentIntent.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work on this thread, so the download has finished when
        // run returns.
        Robolectric.buildIntentService(DownloadContentIntent.class, started).create().handleIntent();
    }

    public static class CourseCatcher {
        /**
         * The field is volatile because the event can be delivered on another thread while waitFor
         * reads it.
         */
        volatile CourseModel course;

        @Subscribe
        public void onCourse(GetCourseDetailsOkEvent event) {
            course = event.courseModel;
        }
    }
}
