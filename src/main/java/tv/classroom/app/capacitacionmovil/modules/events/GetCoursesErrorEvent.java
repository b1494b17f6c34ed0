/*
 * Carries no data; its type alone marks a failed courses fetch.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class GetCoursesErrorEvent {
    public GetCoursesErrorEvent() {
    }
}
