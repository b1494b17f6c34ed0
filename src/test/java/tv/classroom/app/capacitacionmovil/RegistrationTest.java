/*
 * Drives course registration through the course detail screen. That screen is reached either from
 * a drawer section of the home screen or by building PresentialCourseActivity with a CourseModel
 * extra. Each registration test taps the register button, then polls the server's enrolments for
 * user 11 and the button label, because the request and its reply are asynchronous. The last test
 * feeds hand-written JSON to check how dates, grade and assistance are formatted, without any
 * server call.
 */
package tv.classroom.app.capacitacionmovil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tv.classroom.app.capacitacionmovil.modules.activities.InitActivity;
import tv.classroom.app.capacitacionmovil.modules.activities.PresentialCourseActivity;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiClient;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiEndpoints;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CourseModel;
import tv.classroom.app.capacitacionmovil.modules.events.RegisterCourseOkEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 17: registration in online and presential courses, and how a course's detail reads. */
public class RegistrationTest extends HomeTestCase {

    /** Opens a registration list from the drawer, picks a row and shows the course detail it opens. */
    private Activity detail(int section, int rows, int position) {
        ActivityController<InitActivity> home = home();
        click(section(home.get(), section, R.id.coursesListView, rows), position);
        Intent intent = nextStarted();
        assertStarted(intent, PresentialCourseActivity.class);
        // The home is paused and stopped before the detail is built, as in a real transition, so
        // it does not stay resumed behind the new screen.
        home.pause().stop();
        // The detail is built from the exact intent the home started, so it gets the same extras
        // the app passes.
        return Robolectric.buildActivity(PresentialCourseActivity.class, intent).setup().get();
    }

    /** The detail of a presential course, as its list row opens it. */
    private Activity detail(CourseModel course) {
        // param_1 is the extra the detail reads its course from, the same one a list row puts in.
        Intent intent = new Intent(app, PresentialCourseActivity.class).putExtra("param_1", course);
        return Robolectric.buildActivity(PresentialCourseActivity.class, intent).setup().get();
    }

    /**
     * Returns the server's enrolment value for user 11 and the given course, or null when there is
     * none; it expects the server to already hold a map for user 11.
     */
    private Integer enrolment(int course) {
        synchronized (server.state) {
            return server.state.enrolments.get(11).get(course);
        }
    }

    private static void register(Activity detail) {
        detail.findViewById(R.id.course_register_button).performClick();
    }

    @Test
    public void onlineCourseRegistrationEnrols() {
        Activity detail = detail(6, 3, 0);
        assertEquals("Primeros auxilios", text(detail, R.id.course_title_text));
        assertEquals("Inscribirme", text(detail, R.id.course_register_button));

        register(detail);
        // An online course must end with value 1 on the server, and only then does the button
        // switch to the pending label.
        waitFor(() -> enrolment(104) == 1);
        waitFor(() -> "Pendiente".equals(text(detail, R.id.course_register_button)));
        assertEquals("Solicitud de inscripción enviada", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void presentialCourseShowsItsDetailAndRegistrationIsPending() {
        Activity detail = detail(7, 1, 0);
        assertEquals("Taller de extintores", text(detail, R.id.course_title_text));
        // Each line pairs a time range from dates with the until-date at the same index, and the
        // lines are joined with newlines.
        assertEquals("10:00 a 12:00, hasta el 2025-05-10\n14:00 a 16:00, hasta el 2025-05-11", text(detail, R.id.course_dates_text));
        assertEquals("6.0", text(detail, R.id.course_grade_text));
        assertEquals("87.5%", text(detail, R.id.course_assistance_text));

        register(detail);
        // The null check comes first because unboxing a missing enrolment while polling would
        // throw instead of waiting.
        waitFor(() -> enrolment(201) != null && enrolment(201) == 4);
        waitFor(() -> "Pendiente".equals(text(detail, R.id.course_register_button)));
    }

    /** A registration reply that comes once the presential list is back on screen refreshes that list. */
    @Test
    public void registrationReplyRefreshesTheListShown() {
        // The presential section is shown with its single row before the server state changes.
        ListView list = section(home().get(), 7, R.id.coursesListView, 1);
        synchronized (server.state) {
            // The enrolment is written straight into the server, so only the event below can make
            // the shown list pick it up.
            server.state.enrolments.get(11).put(201, 4);
        }
        // This posts the same event a successful registration raises; the label can only change if
        // the list fetches again from the server.
        EventBus.getDefault().post(new RegisterCourseOkEvent());
        String pending = app.getString(R.string.register_pending);
        waitFor(() -> pending.equals(text(row(list, 0), R.id.course_register_button)));
        // The refresh replaces the rows rather than appending to them, so the count stays at one.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void closedPresentialCourseIsRefused() throws Exception {
        signIn(ANA, ANA_PASSWORD);
        // The list leaves closed courses out; a detail opened before the course closed still offers
        // to register.
        CourseModel closed = ApiClient.getClient().create(ApiEndpoints.class).getPresentialCourse(202, 17, 11).execute().body();
        Activity detail = detail(closed);

        register(detail);
        waitFor(() -> "Las inscripciones de este curso están cerradas".equals(ShadowToast.getTextOfLatestToast()));
        // A refused registration closes the detail and leaves no enrolment on the server.
        assertTrue(detail.isFinishing());
        assertEquals(null, enrolment(202));
    }

    @Test
    public void courseDatesGradeAndAssistanceFormats() {
        // The dates cover three cases: an entry with an extra segment after the two times, an
        // entry with no dash range, and a third entry with no matching until-date.
        CourseModel course = new Gson().fromJson("{\"id\":300,\"title\":\"T\",\"description\":\"D\","
                + "\"dates\":[\"08:00-10:00-extra\",\"sin rango\",\"11:00-12:00\"],\"untilDates\":[\"2025-01-01\",\"2025-01-02\"],"
                + "\"grade\":6.456,\"assistance\":33.333}", CourseModel.class);
        Activity detail = detail(course);
        // The expected text keeps only the first entry, read as its first two times; the entry
        // without a range and the one without an until-date produce no line.
        assertEquals("08:00 a 10:00, hasta el 2025-01-01", text(detail, R.id.course_dates_text));
        // Both values are rounded to at most two decimals: 6.456 shows as 6.46 and 33.333 as
        // 33.33%.
        assertEquals("6.46", text(detail, R.id.course_grade_text));
        assertEquals("33.33%", text(detail, R.id.course_assistance_text));

        // A course without a grade hides the grade view instead of showing an empty value.
        Activity ungraded = detail(new Gson().fromJson("{\"id\":301,\"description\":\"D\"}", CourseModel.class));
        assertEquals(View.GONE, ungraded.findViewById(R.id.course_grade_text).getVisibility());
    }
}
