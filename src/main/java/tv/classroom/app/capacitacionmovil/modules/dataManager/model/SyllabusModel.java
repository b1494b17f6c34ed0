/*
 * Holds one syllabus entry as Gson reads it from JSON. It carries an id, a numeric type with its
 * label, a fractional order, and optional lecture, test, text and scorm parts, along with the
 * title it inherits from BaseModel. Text and scorm have getters but no setters here, so only
 * deserialization or a subclass fills them.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SyllabusModel extends BaseModel implements Serializable {

    /**
     * Gson fills this from the JSON key "id", so the Java field name differs from the name used in
     * the JSON.
     */
    @SerializedName("id")
    protected int idSyllabus;
    protected int type;
    protected double order;
    protected LectureModel lecture;
    protected String typeLabel;
    protected TestModel test;
    protected TextModel text;
    protected ScormModel scorm;

    public SyllabusModel() {
    }

    public int getIdSyllabus() {
        return idSyllabus;
    }

    public void setIdSyllabus(int idSyllabus) {
        this.idSyllabus = idSyllabus;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getOrder() {
        return order;
    }

    public void setOrder(double order) {
        this.order = order;
    }

    public LectureModel getLecture() {
        return lecture;
    }

    public void setLecture(LectureModel lecture) {
        this.lecture = lecture;
    }

    public String getTypeLabel() {
        return typeLabel;
    }

    public void setTypeLabel(String typeLabel) {
        this.typeLabel = typeLabel;
    }

    public TestModel getTest() {
        return test;
    }

    public TextModel getText() {
        return text;
    }

    public void setTest(TestModel test) {
        this.test = test;
    }

    public ScormModel getScorm() {
        return scorm;
    }
}
