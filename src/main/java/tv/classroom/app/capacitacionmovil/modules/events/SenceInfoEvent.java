/*
 * Carries either a SenceLoginSession or an already-logged-in flag. Each constructor sets only one
 * of them, so the other stays null or false, and receivers must check which case they got.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.SenceLoginSession;

public class SenceInfoEvent {
    public SenceLoginSession senceData;
    public boolean alreadyLoggedIn = false;

    public SenceInfoEvent(SenceLoginSession senceData) {
        this.senceData = senceData;
    }

    public SenceInfoEvent(boolean alreadyLoggedIn) {
        this.alreadyLoggedIn = alreadyLoggedIn;
    }
}
