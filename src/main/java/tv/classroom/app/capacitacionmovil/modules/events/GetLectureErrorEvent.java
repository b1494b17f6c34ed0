/*
 * Carries no data; its type alone marks a failed lecture fetch.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class GetLectureErrorEvent {

    public GetLectureErrorEvent() {
    }
}
