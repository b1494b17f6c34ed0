/*
 * Carries no data; its type alone marks a failed PDF download.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class PdfDownloadErrorEvent {
}
