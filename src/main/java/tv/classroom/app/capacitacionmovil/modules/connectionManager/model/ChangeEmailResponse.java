/*
 * Holds the apihashkey, numeric code, message and status text of an email-change reply as public
 * fields.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model;

public class ChangeEmailResponse {
    public String apihashkey;
    public int code;
    public String msg;
    public String status;
}
