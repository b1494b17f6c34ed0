/*
 * Holds an optional ChangeEmailErrorResponse.ErrorType. The no-argument constructor leaves it
 * null, so receivers must handle a missing error type.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.ChangeEmailErrorResponse;

public class UpdateEmailErrorEvent {
    public final ChangeEmailErrorResponse.ErrorType error;

    public UpdateEmailErrorEvent(ChangeEmailErrorResponse.ErrorType error) {
        this.error = error;
    }

    public UpdateEmailErrorEvent() {
        this.error = null;
    }
}
