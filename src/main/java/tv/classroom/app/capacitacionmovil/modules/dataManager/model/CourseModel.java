/*
 * Gson-mapped, serializable course record that adds presentation helpers on top of raw server
 * fields. Several getters convert values: the three time getters multiply the stored number by
 * 1000, integer flags become booleans by comparing with 1, a relative thumbnail path gains a fixed
 * URL prefix, and getRelatorsNames and getDates return empty lists instead of null.
 * Institution-setting getters return defaults when the settings object is absent. getDates pairs
 * each date range with the matching entry of untilDates through a localized format string.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.classroom.app.capacitacionmovil.R;

public class CourseModel extends BaseModel implements Serializable{
    /**
     * JSON key id fills idCourse; unannotated fields need JSON keys equal to their Java names with
     * the default Gson used by ModelFactory.
     */
    @SerializedName("id")
    protected int idCourse;
    protected String descriptionCourse;
    protected String content;
    protected int fileCount;
    protected int lectureCount;
    protected int testCount;
    private String namePlace;
    @SerializedName("progress")
    protected float progressCourse;
    protected int lectureDuration;
    /**
     * Boxed so an absent value stays null; getDuration can return null, while setDuration always
     * stores a value.
     */
    protected Integer duration;
    protected String senceCode;
    protected int membership;
    protected int institutionId;
    /**
     * Boxed, so these stay null when the JSON omits them, and the formatted getters below then
     * throw.
     */
    private Double assistance;
    private Double grade;
    /**
     * Parallel lists read by index in getDates; an entry in dates is used only when untilDates has
     * an item at the same position.
     */
    private List<String> dates;
    private List<String> untilDates;
    private String imageThumbnail;
    @SerializedName("degree_settings")
    private DegreeSettings degreeSettings;
    @SerializedName("inst_settings")
    private InstitutionSettings institutionSettings;
    private CourseAcceptedType accepted;
    private String institutionName;
    @SerializedName("max_time_enroll")
    private long maxTimeEnroll;
    private List<String> relatorsNames;
    private long endDate;
    private long startDate;
    private String summary;
    /**
     * Integer flags from the server; only the value 1 counts as true in isClosed and
     * alreadyEnrolled.
     */
    private int isClosed;
    private int alreadyEnrolled;
    private String redirectUrl;


    public int getIdCourse() {
        return idCourse;
    }

    public void setIdCourse(int idCourse) {
        this.idCourse = idCourse;
    }

    public String getDescriptionCourse() {
        return descriptionCourse;
    }

    public void setDescriptionCourse(String descriptionCourse) {
        this.descriptionCourse = descriptionCourse;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMembership() {
        return membership;
    }

    public void setMembership(int membership) {
        this.membership = membership;
    }

    /**
     * Values starting with http, which also covers https, pass through unchanged; anything else is
     * treated as a path under a fixed storage prefix. A null field throws NullPointerException.
     */
    public String getImageThumbnail() {

        if(imageThumbnail.startsWith("http")){
            return imageThumbnail;
        }else{
            return "https://s3.amazonaws.com/uploads.example/"+imageThumbnail;
        }
    }

    public void setImageThumbnail(String imageThumbnail) {
        this.imageThumbnail = imageThumbnail;
    }

    public float getProgressCourse() {
        return progressCourse;
    }

    public void setProgressCourse(float progressCourse) {
        this.progressCourse = progressCourse;
    }

    public int getLectureDuration() {
        return lectureDuration;
    }

    public void setLectureDuration(int lectureDuration) {
        this.lectureDuration = lectureDuration;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getSenceCode() {
        return senceCode;
    }

    public void setSenceCode(String senceCode) {
        this.senceCode = senceCode;
    }

    public int getLectureCount() {
        return lectureCount;
    }

    public void setLectureCount(int lectureCount) {
        this.lectureCount = lectureCount;
    }

    public int getTestCount() {
        return testCount;
    }

    public void setTestCount(int testCount) {
        this.testCount = testCount;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public int getInstitutionId() {
        return institutionId;
    }

    public void setInstitutionId(int institutionId) {
        this.institutionId = institutionId;
    }

    /**
     * Returns false when the course carries no institution settings.
     */
    public boolean resetTestInAllCourses() {
        if(institutionSettings == null){
            return false;
        }

        return institutionSettings.enableResetTestInAllCourses;
    }

    /**
     * Returns -1 when settings are missing, distinct from a stored frequency of 0.
     */
    public int getClassFrequency(){
        if(institutionSettings == null){
            return -1;
        }
        return institutionSettings.classFrecuency;
    }

    public InstitutionSettings getInstitutionSettings() {
        return institutionSettings;
    }

    public DegreeSettings getDegreeSettings() {
        return degreeSettings;
    }

    public CourseAcceptedType getAccepted() {
        return accepted;
    }

    public void setAccepted(CourseAcceptedType accepted) {
        this.accepted = accepted;
    }

    public String getInstitutionName() {
        return institutionName;
    }

    /**
     * Each dates entry is split on '-' and its first two pieces, plus the untilDates item at the
     * same index, fill the three placeholders of the localized format; for example "a-b" with "c"
     * gives a, b, c, and "a-b-x" still uses only a and b. Entries with fewer than two pieces or no
     * matching untilDates item are skipped.
     */
    public List<String> getDates(Context context) {
        List<String> justDates = new ArrayList<>();

        if(dates == null ||  untilDates == null) return justDates;
        if(dates.isEmpty() ||  untilDates.isEmpty()) return justDates;

        String format = context.getResources().getString(R.string.register_courses_full_date_format);

        for (int i = 0; i< dates.size(); i++){


            String[] rangeDate  = dates.get(i).split("-");
            if(rangeDate.length < 2 || i >= untilDates.size()) continue;

            String data =  String.format(Locale.getDefault(), format, rangeDate[0], rangeDate[1], untilDates.get(i));
            justDates.add(data);
        }

        return justDates;
    }

    public String getNamePlace() {
        return namePlace;
    }

    public Double getAssistance() {
        return assistance;
    }

    public Double getGrade() {
        return grade;
    }

    /**
     * Pattern #0.0# keeps one or two decimals in the default locale, so 5.456 gives 5.46 and 5
     * gives 5.0; a null grade makes DecimalFormat throw.
     */
    public String getGradeFormatted() {
        DecimalFormat format = new DecimalFormat("#0.0#");

        return format.format(getGrade());
    }

    /**
     * The quoted '%' is a literal, so the value is not multiplied by 100: 87.5 gives 87.5% and 90
     * gives 90%.
     */
    public String getAssistanceFormatted() {
        DecimalFormat format = new DecimalFormat("#0.##'%'");

        return format.format(getAssistance());
    }

    /**
     * Scales the stored value by 1000, so 3600 becomes 3600000; the end and start date getters
     * below do the same.
     */
    public long getMaxTimeEnroll() {
        return maxTimeEnroll * 1000;
    }

    public List<String> getRelatorsNames() {
        return relatorsNames == null ? new ArrayList<>() : relatorsNames;
    }

    public long getEndDate() {
        return endDate * 1000;
    }

    public long getStartDate() {
        return startDate * 1000;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isClosed() {
        return isClosed == 1;
    }

    public boolean alreadyEnrolled() {
        return alreadyEnrolled == 1;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    /**
     * Gson matches the JSON values -1, 0, 1, 2 and 4 through the annotations, not through value;
     * an unmatched value such as 3 leaves accepted null.
     */
    public enum CourseAcceptedType {
        @SerializedName("-1")
        not_authorized(-1),
        @SerializedName("0")
        not_enrolled(0),
        @SerializedName("1")
        enrolled(1),
        @SerializedName("2")
        requested(2),
        @SerializedName("4")
        pending(4);

        int value;

        CourseAcceptedType(int value) {
            this.value = value;
        }
    }
}
