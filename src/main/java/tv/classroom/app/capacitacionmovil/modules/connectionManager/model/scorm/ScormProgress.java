/*
 * Gson-mapped SCORM progress record whose progress history arrives as one string under the
 * progress_history key.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model.scorm;

import com.google.gson.annotations.SerializedName;

public class ScormProgress {
    public int id;

    @SerializedName("scorm_id")
    public int scormId;

    @SerializedName("progress_history")
    public String progressHistory;
}
