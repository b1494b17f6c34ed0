/*
 * Carries no data; its type alone marks a failed video-progress fetch.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class GetVideoProgressErrorEvent {
}
