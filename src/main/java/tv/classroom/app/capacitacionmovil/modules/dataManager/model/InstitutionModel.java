/*
 * Gson-mapped, serializable institution record whose JSON id key fills idInstitution, alongside a
 * short name; both fields have plain getters and setters and no other logic.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InstitutionModel extends BaseModel implements Serializable{
    @SerializedName("id")
    protected int idInstitution;
    protected String shortName;

    public int getIdInstitution() {
        return idInstitution;
    }

    public void setIdInstitution(int idInstitution) {
        this.idInstitution = idInstitution;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
