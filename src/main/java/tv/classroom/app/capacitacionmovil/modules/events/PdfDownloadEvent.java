/*
 * Carries one DownloadedPdf from a successful download in a final field.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedPdf;

public class PdfDownloadEvent {
    public final DownloadedPdf pdf;

    public PdfDownloadEvent(DownloadedPdf pdf) {
        this.pdf = pdf;
    }
}
