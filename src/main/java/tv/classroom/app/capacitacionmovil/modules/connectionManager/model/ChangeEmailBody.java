/*
 * Request body that pairs the current and the replacement email; Gson writes the fields under the
 * snake_case keys given in @SerializedName.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model;

import com.google.gson.annotations.SerializedName;

public class ChangeEmailBody {

    @SerializedName("old_email")
    public String oldEmail;

    @SerializedName("new_email")
    public String newEmail;

    public ChangeEmailBody(String oldEmail, String newEmail) {
        this.oldEmail = oldEmail;
        this.newEmail = newEmail;
    }
}
