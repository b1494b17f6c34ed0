/*
 * Carries no data; its type alone marks a failed user fetch.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class GetUserErrorEvent {

    public GetUserErrorEvent() {
    }
}
