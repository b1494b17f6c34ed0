/*
 * Wraps one WelcomePopupResponse in a public final field that the constructor assigns once. A null
 * response is not rejected.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.WelcomePopupResponse;

public class WelcomePopupOkEvent {
    public final WelcomePopupResponse response;

    public WelcomePopupOkEvent(WelcomePopupResponse response) {
        this.response = response;
    }
}
