/*
 * Realm-stored copy of a user's profile, keyed by the integer id as primary key, so each user maps
 * to a single record. updateData refreshes that record in place from a UserModel. The field names
 * mostly follow the UserModel getters, with institutionId read from getInstitution_id.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.realmModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import tv.classroom.app.capacitacionmovil.modules.dataManager.model.Settings;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.UserModel;

/**
 * This model represents the store of the user data from the user model
 */
public class StoreUserModel extends RealmObject {
    //region >  Public Attributes
    @PrimaryKey
    public int id;
    public String email;
    public String name;
    public String academicResume;
    public String job;
    public String location;
    public String bio;
    public String institutionLogo;
    public String title;
    public String avatarUrl;
    public Settings settings;
    public int institutionId;
    //endregion

    //region > Methods
    public void updateData(UserModel userModel) {
        // Every field is overwritten, with null wherever the UserModel getter returns null. On a
        // managed Realm object these writes must run inside a write transaction.
        this.id = userModel.getIdUser();
        this.email = userModel.getEmail();
        this.academicResume = userModel.getAcademicResume();
        this.job = userModel.getJob();
        this.location = userModel.getLocation();
        this.bio = userModel.getBio();
        this.institutionLogo = userModel.getInstitutionLogo();
        this.name = userModel.getName();
        this.title = userModel.getTitle();
        this.avatarUrl = userModel.getAvatarUrl();
        this.settings = userModel.getSettings();
        this.institutionId = userModel.getInstitution_id();
    }
    //endregion
}
