/*
 * Carries the single CourseModel produced by a successful course-details fetch, in a final field.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CourseModel;

public class GetCourseDetailsOkEvent {
    public final CourseModel courseModel;

    public GetCourseDetailsOkEvent(CourseModel courseModel) {
        this.courseModel = courseModel;
    }
}
