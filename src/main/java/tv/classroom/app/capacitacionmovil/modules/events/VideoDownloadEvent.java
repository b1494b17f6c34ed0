/*
 * Immutable holder for a single DownloadedVideo, assigned once by the constructor to a public
 * final field.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedVideo;

public class VideoDownloadEvent {
    public final DownloadedVideo video;

    public VideoDownloadEvent(DownloadedVideo video) {
        this.video = video;
    }
}
