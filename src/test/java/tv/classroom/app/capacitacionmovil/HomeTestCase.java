package tv.classroom.app.capacitacionmovil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.Supplier;

import tv.classroom.app.capacitacionmovil.modules.activities.InitActivity;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CourseModel;
import tv.classroom.app.capacitacionmovil.modules.helpers.AppUtils;

/**
 * The screens a signed-in user walks through: the home, its drawer sections and their lists.
 */
public abstract class HomeTestCase extends AppTestCase {

    /** Ana signed in, on the home, with the welcome popup already seen. */
    protected ActivityController<InitActivity> home() {
        signIn(ANA, ANA_PASSWORD);
        AppUtils.setShowWelcomePopup(app, false);
        return beforeReply(() -> Robolectric.buildActivity(InitActivity.class).setup());
    }

    /**
     * Runs a step that starts a screen which sends its request before it subscribes to the reply
     * (onCreate or onResume), holding the stand-in until the screen has subscribed: a reply that
     * came first would find no subscriber.
     */
    protected <T> T beforeReply(Supplier<T> step) {
        synchronized (server.state) {
            T result = step.get();
            ShadowLooper.idleMainLooper();
            return result;
        }
    }

    /** Picks a drawer section and waits for its list to show the given number of rows. */
    protected ListView section(Activity home, int position, int listId, int rows) {
        beforeReply(() -> click(home.findViewById(R.id.navigation_drawer_list), position));
        return list(home, listId, rows);
    }

    protected static ListView list(Activity screen, int listId, int rows) {
        ListView[] list = new ListView[1];
        waitFor(() -> (list[0] = screen.findViewById(listId)) != null && list[0].getAdapter() != null
                && list[0].getAdapter().getCount() == rows);
        return list[0];
    }

    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static boolean click(ListView list, int position) {
        return list.performItemClick(row(list, position), position, position);
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The dialog on screen once it is showing the given text view. */
    protected static Dialog dialogWith(int viewId) {
        Dialog[] dialog = new Dialog[1];
        waitFor(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing()
                && dialog[0].findViewById(viewId) != null);
        return dialog[0];
    }

    /** Opens a course from the home's all-courses list and returns the intent of the screen it starts. */
    protected Intent openCourse(int courseId) {
        ActivityController<InitActivity> home = home();
        ListView courses = section(home.get(), 1, R.id.coursesListView, 4);
        for (int i = 0; i < courses.getAdapter().getCount(); i++) {
            if (((CourseModel) courses.getAdapter().getItem(i)).getIdCourse() == courseId) click(courses, i);
        }
        Intent next = nextStarted();
        home.pause().stop();
        return next;
    }
}
