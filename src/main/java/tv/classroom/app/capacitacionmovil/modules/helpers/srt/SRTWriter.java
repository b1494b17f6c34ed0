/*
 * Writes each entry of an SRTInfo in iteration order as its number, a "start --> end" time line,
 * its text lines and a blank separator line.
 */
package tv.classroom.app.capacitacionmovil.modules.helpers.srt;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class SRTWriter {
    public static void write(File subtitlesFile, SRTInfo srtInfo) throws SRTWriterException {
        try (PrintWriter out = new PrintWriter(subtitlesFile)) {
            for (SRT srt : srtInfo) {
                out.println(srt.number);
                out.println(
                        SRTTimeFormat.format(srt.startTime) +
                        " --> " +
                        SRTTimeFormat.format(srt.endTime));
                for (String textLine : srt.text) {
                    out.println(textLine);
                }
                out.println();
            }
        } catch (IOException e) {
            // PrintWriter reports write errors only through checkError, so this catch sees
            // failures to open the file.
            throw new SRTWriterException(e);
        }
    }
}
