/*
 * Checked exception that only wraps the underlying cause.
 */
package tv.classroom.app.capacitacionmovil.modules.helpers.srt;

/**
 * Thrown by SRTWriter when the subtitles file can't be written.
 */
public class SRTWriterException extends Exception {

    public SRTWriterException(Throwable cause) {
        super(cause);
    }
}
