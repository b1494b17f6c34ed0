/*
 * Syllabus entry with an id, a title and an integer type, nesting the linked SCORM package's id
 * and description in ScormData.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model.scorm;

public class ScormSyllabus {
    public int id;
    public String title;
    public int type;

    public ScormData scorm;

    public static class ScormData {
        public int id;
        public String description;
    }
}
