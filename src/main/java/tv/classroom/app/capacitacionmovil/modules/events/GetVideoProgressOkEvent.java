/*
 * Carries the fetched VideoPlaybackProgress in a final field, set once by the constructor, to
 * whoever receives the event.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.VideoPlaybackProgress;

public class GetVideoProgressOkEvent {
    public final VideoPlaybackProgress progress;

    public GetVideoProgressOkEvent(VideoPlaybackProgress progress) {
        this.progress = progress;
    }
}
