/*
 * Request body that Gson writes with the progress history as a string-to-string map under
 * progress_history.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model.scorm;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class SendScormProgress {
    @SerializedName("progress_history")
    public Map<String, String> progressHistory;
}
