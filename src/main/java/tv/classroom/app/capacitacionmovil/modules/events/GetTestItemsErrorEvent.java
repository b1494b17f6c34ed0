/*
 * Carries no data; its type alone marks a failed test-items fetch.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class GetTestItemsErrorEvent {
    public GetTestItemsErrorEvent() {

    }
}
