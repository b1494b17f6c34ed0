/*
 * Carries no data; its type alone marks that a presential course was closed.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class PresentialCourseClosed {
    public PresentialCourseClosed() {
    }
}
