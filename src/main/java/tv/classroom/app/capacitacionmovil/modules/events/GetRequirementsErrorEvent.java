/*
 * Carries no data; its type alone marks a failed requirements fetch.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class GetRequirementsErrorEvent {
}
