/*
 * Gson-mapped record of a SCORM package's details; the three annotated fields read snake_case JSON
 * keys, and the rest match their field names.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model.scorm;

import com.google.gson.annotations.SerializedName;

public class ScormDetails {
    public int id;
    public String title;
    public String description;

    @SerializedName("image_thumbnail")
    public String imageThumbnail;

    @SerializedName("files_path")
    public String filesPath;

    @SerializedName("iframe_url")
    public String iFrameUrl;
}
