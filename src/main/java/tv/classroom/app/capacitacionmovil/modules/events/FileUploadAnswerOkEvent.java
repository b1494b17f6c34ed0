/*
 * Carries no data; its type alone marks a successful answer upload.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class FileUploadAnswerOkEvent {

    public FileUploadAnswerOkEvent(){  }
}
