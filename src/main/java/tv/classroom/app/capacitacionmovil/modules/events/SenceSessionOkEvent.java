/*
 * Immutable pair of a SenceResponse and an isLogin flag, both fixed by the constructor and read
 * through getters. Neither value is checked for null.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import tv.classroom.app.capacitacionmovil.modules.dataManager.model.SenceResponse;

public class SenceSessionOkEvent {
    private final boolean isLogin;

    private final SenceResponse response;

    public SenceSessionOkEvent(boolean isLogin, SenceResponse response) {
        this.isLogin = isLogin;
        this.response = response;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public SenceResponse getResponse() {
        return response;
    }
}
