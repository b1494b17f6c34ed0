/*
 * Read-only degree data filled by parsing. Two getters supply defaults: the logo URL becomes ""
 * and the reset flag becomes false when the settings are absent.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Degree (program) as sent by the API, with its courses and the institution presenting it.
 */
public class DegreeModel extends BaseModel implements Serializable {

    protected List<CourseModel> courses;
    protected int coursesCount;
    protected int lecturesCount;
    protected InstitutionModel institution;
    protected String logoUrl;
    protected String redirectUrl;
    /**
     * The JSON key inst_settings maps onto this field; the other fields use their own names.
     */
    @SerializedName("inst_settings")
    private InstitutionSettings institutionSettings;

    /**
     * No default here: this returns null when the reply had no courses.
     */
    public List<CourseModel> getCourses() {
        return courses;
    }

    public int getCoursesCount() {
        return coursesCount;
    }

    public int getLecturesCount() {
        return lecturesCount;
    }

    public InstitutionModel getInstitution() {
        return institution;
    }

    /**
     * Never null: a missing logo gives "", which the list shows as no image.
     */
    public String getLogoUrl() {
        return logoUrl == null ? "" : logoUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    /**
     * False when the reply had no inst_settings; otherwise it is that object's
     * enableResetTestInAllCourses flag.
     */
    public boolean resetTestInAllCourses() {
        if(institutionSettings == null){
            return false;
        }

        return institutionSettings.enableResetTestInAllCourses;
    }
}
