/*
 * Supplies the home-screen steps that other tests build on. section drives the navigation drawer
 * and then relies on list from AppTestCase to wait for the rows. openCourse builds on section: it
 * opens the all-courses list, taps the matching row and hands back the intent that the tap
 * started.
 */
package tv.classroom.app.capacitacionmovil;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.robolectric.android.controller.ActivityController;

import tv.classroom.app.capacitacionmovil.modules.activities.InitActivity;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CourseModel;

/**
 * The screens a signed-in user walks through: the home, its drawer sections and their lists.
 */
public abstract class HomeTestCase extends AppTestCase {

    /** Picks a drawer section and waits for its list to show the given number of rows. */
    protected ListView section(Activity home, int position, int listId, int rows) {
        // The click goes through beforeReply, so the drawer tap is made before the server's reply
        // to the section's request is awaited.
        beforeReply(() -> click(home.findViewById(R.id.navigation_drawer_list), position));
        return list(home, listId, rows);
    }

    /** Opens a course from the home's all-courses list and returns the intent of the screen it starts. */
    protected Intent openCourse(int courseId) {
        ActivityController<InitActivity> home = home();
        // Drawer position 1 is the all-courses section, and its list is expected to hold 4 courses
        // before any row is looked up.
        ListView courses = section(home.get(), 1, R.id.coursesListView, 4);
        for (int i = 0; i < courses.getAdapter().getCount(); i++) {
            // Every row whose course id matches is clicked; an id that matches no row clicks
            // nothing, and nextStarted then finds no screen to return.
            if (((CourseModel) courses.getAdapter().getItem(i)).getIdCourse() == courseId) click(courses, i);
        }
        Intent next = nextStarted();
        // The home is paused and stopped only after the next intent has been read, so the caller
        // receives that intent with the home already in the background.
        home.pause().stop();
        return next;
    }
}
