/*
 * Carries the fetched list of courses. The final field fixes the list reference, not its contents.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import java.util.List;

import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CourseModel;

public class GetCoursesEvent {

    public final List<CourseModel> coursesList;

    public GetCoursesEvent(List<CourseModel> coursesList) {
        this.coursesList = coursesList;
    }
}
