/*
 * Carries no data; its type alone marks a failed answer upload.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class FileUploadAnswerErrorEvent {

    public FileUploadAnswerErrorEvent(){  }
}
