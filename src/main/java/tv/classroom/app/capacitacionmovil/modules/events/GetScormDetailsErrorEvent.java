/*
 * Carries no data; its type alone marks a failed SCORM details fetch.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class GetScormDetailsErrorEvent {
}
