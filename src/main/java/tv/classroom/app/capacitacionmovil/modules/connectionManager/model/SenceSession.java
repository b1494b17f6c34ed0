/*
 * Course id and status, set once in the constructor; with no accessors, reflection-based
 * serializers are the only way to read them.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model;

public class SenceSession {

    private int courseId;
    private int status;

    public SenceSession(int courseId, int status) {
        this.courseId = courseId;
        this.status = status;
    }
}
