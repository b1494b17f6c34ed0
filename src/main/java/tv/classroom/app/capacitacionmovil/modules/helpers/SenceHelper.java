/*
 * Single shared store mapping course id to DegreeSettings. A later put for the same id replaces
 * the earlier one.
 */
package tv.classroom.app.capacitacionmovil.modules.helpers;

import java.util.HashMap;
import java.util.Map;

import tv.classroom.app.capacitacionmovil.modules.dataManager.model.DegreeSettings;

/**
 * Keeps each course's DegreeSettings (SENCE flag and login/logout codes), handed over by the
 * syllabus when the course details arrive, for the screens that open the course's content.
 */
public class SenceHelper {

    /**
     * Created when the class loads; getInstance always returns this one object.
     */
    private static final SenceHelper ourInstance = new SenceHelper();

    private final Map<Integer, DegreeSettings> degreeSettings = new HashMap<>();

    public static SenceHelper getInstance() {
        return ourInstance;
    }

    private SenceHelper() {
    }

    public void setDegreeSettings(int courseId, DegreeSettings settings) {
        degreeSettings.put(courseId, settings);
    }

    /**
     * null for a course whose details have not arrived yet.
     */
    public DegreeSettings getDegreeSettings(int courseId) {
        return degreeSettings.get(courseId);
    }
}
