/*
 * Carries the fetched ScormDetails in a final field to whoever receives the event.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.scorm.ScormDetails;

public class GetScormDetailsOkEvent {
    public final ScormDetails details;

    public GetScormDetailsOkEvent(ScormDetails details) {
        this.details = details;
    }
}
