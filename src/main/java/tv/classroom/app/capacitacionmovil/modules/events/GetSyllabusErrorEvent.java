/*
 * Carries no data; its type alone marks a failed syllabus fetch.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class GetSyllabusErrorEvent {

    public GetSyllabusErrorEvent() {
    }
}
