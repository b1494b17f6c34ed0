/*
 * Carries no data; its type alone marks a failed SCORM progress fetch.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class GetScormProgressErrorEvent {
}
