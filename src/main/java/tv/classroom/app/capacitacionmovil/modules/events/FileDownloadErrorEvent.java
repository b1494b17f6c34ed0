/*
 * Carries no data; its type alone marks a failed file download.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class FileDownloadErrorEvent {

    public FileDownloadErrorEvent(){
    }
}
