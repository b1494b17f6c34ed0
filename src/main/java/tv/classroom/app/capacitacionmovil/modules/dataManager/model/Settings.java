/*
 * Realm-persisted settings row whose three fields Gson fills from the user_id, guider_fill_email
 * and language keys; it declares no primary key.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class Settings extends RealmObject {

    @SerializedName("user_id")
    public String userId;

    @SerializedName(value = "guider_fill_email")
    public int fillEmail;

    @SerializedName(value = "language")
    public String language;

}
