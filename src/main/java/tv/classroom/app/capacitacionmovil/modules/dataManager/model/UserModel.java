/*
 * Holds a user's profile, either read from JSON by Gson or rebuilt from a stored StoreUserModel
 * through the constructor. It adds email, résumé, job, location, bio, logo, institution id, avatar
 * URL and settings to the name and title that come from BaseModel.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import tv.classroom.app.capacitacionmovil.modules.dataManager.realmModel.StoreUserModel;

public class UserModel extends BaseModel implements Serializable {

    /**
     * Filled from the JSON key "id".
     */
    @SerializedName("id")
    protected int idUser;

    protected String email;
    protected String academicResume;
    protected String job;
    protected String location;
    protected String bio;
    protected String institutionLogo;
    /**
     * Has a getter but no setter, and the StoreUserModel constructor never sets it, so a rebuilt
     * user has 0 here.
     */
    protected int institution_id;

    /**
     * Filled from the JSON key "avatar_url".
     */
    @SerializedName("avatar_url")
    protected String avatarUrl;

    private Settings settings;

    public int getIdUser() {
        return idUser;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAcademicResume() {
        return academicResume;
    }

    public void setAcademicResume(String academicResume) {
        this.academicResume = academicResume;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getInstitutionLogo() {
        return institutionLogo;
    }

    public void setInstitutionLogo(String institutionLogo) {
        this.institutionLogo = institutionLogo;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * This is the only declared constructor, so the class has no no-argument constructor. It
     * copies each stored field one by one, and a null argument throws NullPointerException on the
     * first read.
     */
    public UserModel(StoreUserModel storeUserModel) {
        super();
        idUser = storeUserModel.id;
        email = storeUserModel.email;
        academicResume = storeUserModel.academicResume;
        job = storeUserModel.job;
        location = storeUserModel.location;
        bio = storeUserModel.bio;
        institutionLogo = storeUserModel.institutionLogo;
        name = storeUserModel.name;
        title = storeUserModel.title;
        avatarUrl = storeUserModel.avatarUrl;

        // Assigns the same Settings reference, so both objects share one settings instance.
        settings = storeUserModel.settings;
    }

    public int getInstitution_id() {
        return institution_id;
    }

    public Settings getSettings() {
        return settings;
    }
}
