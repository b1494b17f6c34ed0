/*
 * Formats and parses cue times with a new SimpleDateFormat on each call. The US locale keeps the
 * digits and separators independent of the device language.
 */
package tv.classroom.app.capacitacionmovil.modules.helpers.srt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SRT times, "HH:mm:ss,SSS", in the default time zone: "00:00:01,500" is 1.5 s after the
 * default zone's 1970-01-01 00:00.
 */
public class SRTTimeFormat {

    public static final String TIME_FORMAT = "HH:mm:ss,SSS";

    // SimpleDateFormat is not thread safe, so each call makes its own.
    public static String format(Date date) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(date);
    }

    public static Date parse(String time) throws ParseException {
        // Lenient by default, so "00:00:75,000" rolls over to 00:01:15. Text left over after a
        // match is ignored; a mismatch at the start throws ParseException.
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time);
    }
}
