/*
 * Carries the array of downloaded file entries from a successful download. The array reference is
 * final, but its elements can still change.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import tv.classroom.app.capacitacionmovil.modules.helpers.DownloadFileFromURL;

public class FileDownloadOkEvent {
    public final DownloadFileFromURL.DownloadFile[] downloadFileData;

    public FileDownloadOkEvent(DownloadFileFromURL.DownloadFile[] downloadFileData) {
        this.downloadFileData = downloadFileData;
    }
}
