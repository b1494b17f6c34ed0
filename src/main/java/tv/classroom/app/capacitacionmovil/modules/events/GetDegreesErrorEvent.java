/*
 * Carries no data; its type alone marks a failed degrees fetch.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class GetDegreesErrorEvent {
    public GetDegreesErrorEvent() {
    }
}
