/*
 * Maps the msg field of an email-change error reply onto the one known error kind.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model;

/**
 * Body of a 400 reply to an email change, e.g. {"msg":"bad_arguments"}. Gson leaves msg null for
 * a value that is not listed in ErrorType.
 */
public class ChangeEmailErrorResponse {
    public ErrorType msg;

    public enum ErrorType {
        bad_arguments
    }
}
