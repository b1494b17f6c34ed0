/*
 * Carries no data; its type alone marks a failed course-details fetch.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class GetCourseDetailsErrorEvent {
    public GetCourseDetailsErrorEvent() {
    }
}
