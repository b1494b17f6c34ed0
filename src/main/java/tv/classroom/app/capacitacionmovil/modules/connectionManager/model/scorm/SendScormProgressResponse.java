/*
 * Reply to a progress upload, reduced to a single success flag.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model.scorm;

public class SendScormProgressResponse {
    public boolean success;
}
