/*
 * Gson-mapped, serializable lecture record with video, slide and file flags, progress,
 * synchronization entries and caption tracks. processData overrides BaseModel's hook and forwards
 * to the video's own processData; DataManager.processData calls it for lecture requests. The list
 * fields are guarded in different ways: synchroDatas starts as an empty list in the constructor,
 * while getCloseCaptions substitutes a fresh empty list when none was parsed.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tv.classroom.app.capacitacionmovil.modules.dataManager.CloseCaption;

public class LectureModel extends BaseModel implements Serializable{

    /**
     * JSON key id fills idLecture.
     */
    @SerializedName("id")
    protected int idLecture;
    protected LectureVideoModel video;
    protected boolean hasSlides;
    protected boolean hasFiles;
    protected double progress;
    protected double maxWidth;
    protected String descriptionText;
    protected List<LectureSynchroDataModel> synchroDatas;
    protected List<CloseCaption> closeCaptions;

    public LectureModel(){
        super();
        // Set before Gson fills the fields, so a response without synchroDatas still yields an
        // empty list; an explicit JSON null replaces it.
        synchroDatas = new ArrayList<>();
    }

    public int getIdLecture() {
        return idLecture;
    }

    public void setIdLecture(int lectureId) {
        this.idLecture = lectureId;
    }

    public LectureVideoModel getVideo() {
        return video;
    }

    public void setVideo(LectureVideoModel video) {
        this.video = video;
    }

    public boolean isHasSlides() {
        return hasSlides;
    }

    public void setHasSlides(boolean hasSlides) {
        this.hasSlides = hasSlides;
    }

    public boolean isHasFiles() {
        return hasFiles;
    }

    public void setHasFiles(boolean hasFiles) {
        this.hasFiles = hasFiles;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public double getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(double maxWidth) {
        this.maxWidth = maxWidth;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public List<LectureSynchroDataModel> getSynchroDatas() {
        return synchroDatas;
    }

    public void setSynchroDatas(List<LectureSynchroDataModel> synchroDatas) {
        this.synchroDatas = synchroDatas;
    }

    /**
     * Skips the call when no video was parsed.
     */
    @Override
    public void processData(){
        if(video != null){
            video.processData();
        }
    }

    /**
     * The substitute list is not stored, so adding to it leaves the lecture unchanged.
     */
    public List<CloseCaption> getCloseCaptions() {
        return closeCaptions == null ? new ArrayList<>() : closeCaptions;
    }
}
