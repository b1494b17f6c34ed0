/*
 * One cue: a fixed number and fixed times, plus a text list that the reader fills line by line.
 */
package tv.classroom.app.capacitacionmovil.modules.helpers.srt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One subtitle cue. Ordered by number only, so a cue built with just a number works as a probe.
 */
public class SRT implements Comparable<SRT> {

    public final int number;
    public final Date startTime;
    public final Date endTime;
    public final List<String> text = new ArrayList<>();

    public SRT(int number, Date startTime, Date endTime) {
        this.number = number;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public int compareTo(SRT other) {
        // Times and text are ignored, so two cues with the same number compare as equal; cue 3
        // against cue 7 gives a negative result.
        return Integer.compare(number, other.number);
    }
}
