/*
 * Carries no data; its type alone marks an authorization failure.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class NotAuthorizedError {
}
