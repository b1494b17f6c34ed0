/*
 * Carries no data; its type alone marks a successful user fetch.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class GetUserOkEvent {

    public GetUserOkEvent() {
    }
}
