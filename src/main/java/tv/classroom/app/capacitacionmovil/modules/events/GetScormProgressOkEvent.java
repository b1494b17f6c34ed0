/*
 * Carries the fetched ScormProgress in a final field to whoever receives the event.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.scorm.ScormProgress;

public class GetScormProgressOkEvent {
    public final ScormProgress progress;

    public GetScormProgressOkEvent(ScormProgress progress) {
        this.progress = progress;
    }
}
