/*
 * Immutable event carrying one wasCancelled flag that is fixed at construction.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class UpdateEmailOkEvent {
    public final boolean wasCancelled;

    public UpdateEmailOkEvent(boolean wasCancelled) {
        this.wasCancelled = wasCancelled;
    }
}
