/*
 * Read-only parsed entry: type, time and tid come from the JSON and have getters only.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model;

import java.io.Serializable;

/**
 * Something synchronized with a lecture's playback: of type "test", the test tid opens at second
 * time.
 */
public class LectureSynchroDataModel implements Serializable {

    private String type;
    /**
     * In seconds of playback: 90 opens the test at 1:30.
     */
    private int time;
    private int tid;

    public String getType() {
        return type;
    }

    public int getTime() {
        return time;
    }

    public int getTid() {
        return tid;
    }
}
