/*
 * read walks the file block by block. It skips blank lines, takes the next non-blank line as the
 * cue number and the line after it as the time line, and gives both to parseCue. It then consumes
 * text lines up to a blank line or the end of the file. A block whose cue parsed is added to the
 * SRTInfo; any other block is read and dropped. This keeps the next block aligned either way.
 */
package tv.classroom.app.capacitacionmovil.modules.helpers.srt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;

public class SRTReader {

    /**
     * Reads the cues of a UTF-8 SRT file: a number line, a "start --> end" line, then text lines
     * up to a blank line. A leading BOM is skipped and a malformed block is left out. A file that
     * can't be read throws an unchecked exception, since callers don't expect a checked one.
     */
    public static SRTInfo read(File srtFile) {
        SRTInfo info = new SRTInfo();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(srtFile), "UTF-8"))) {
            String line;
            boolean firstLine = true;
            while ((line = reader.readLine()) != null) {
                // Only the first line can carry the BOM; left in place, it would stop the first
                // number from parsing and cue 1 would be lost.
                if (firstLine && line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                firstLine = false;
                // Extra blank lines between blocks are skipped rather than read as a number line.
                if (line.trim().isEmpty()) {
                    continue;
                }

                SRT srt = null;
                // The line after the number is always taken as the time line, even when blank; a
                // blank one fails in parseCue, and a file ending here drops the block.
                String timeLine = reader.readLine();
                if (timeLine != null) {
                    srt = parseCue(line.trim(), timeLine);
                }
                // The block's text lines; kept only when the block began well.
                while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
                    // Lines of a malformed block are still read, so its text is never taken as the
                    // next block's number line.
                    if (srt != null) {
                        srt.text.add(line);
                    }
                }
                if (srt != null) {
                    info.add(srt);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Can't read subtitles " + srtFile, e);
        }
        return info;
    }

    /**
     * The cue of a number line and a "start --> end" line (anything after end is ignored), or
     * null when either is malformed.
     */
    private static SRT parseCue(String numberLine, String timeLine) {
        // "00:00:01,500 --> 00:00:04,000 X1:10" splits into two parts; the end part's first word
        // after trimming, "00:00:04,000", is the time.
        String[] times = timeLine.split("-->");
        if (times.length != 2) {
            return null;
        }
        try {
            // parseInt accepts only an optional sign and digits, so a number line with any other
            // text drops the block.
            return new SRT(Integer.parseInt(numberLine),
                    SRTTimeFormat.parse(times[0].trim()),
                    SRTTimeFormat.parse(times[1].trim().split("\\s+")[0]));
        } catch (NumberFormatException | ParseException e) {
            return null;
        }
    }
}
