/*
 * Read-only campaign data filled by parsing; the getters return the parsed fields, and the course
 * list defaults to empty.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Campaign of the user's institution: dates and awards as text, and the names of its courses.
 */
public class CampaignModel extends BaseModel implements Serializable {

    private int id;
    private String startTime;
    private String endTime;
    private String awards;
    private List<String> courses;

    public int getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getAwards() {
        return awards;
    }

    /**
     * Never null: an absent list is returned as an empty one.
     */
    public List<String> getCourses() {
        // The empty list is new on every call and is not stored, so adding to it leaves the model
        // unchanged.
        return courses == null ? new ArrayList<>() : courses;
    }
}
