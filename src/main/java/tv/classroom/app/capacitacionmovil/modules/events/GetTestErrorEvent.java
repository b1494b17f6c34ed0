/*
 * Carries no data; its type alone marks a failed test fetch.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class GetTestErrorEvent {

    public GetTestErrorEvent() {
    }
}
