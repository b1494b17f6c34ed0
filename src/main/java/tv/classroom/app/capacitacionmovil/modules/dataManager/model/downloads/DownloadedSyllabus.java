/*
 * Stores one downloaded syllabus entry in Realm under the syllabus id, with its course id, order
 * and title, and at most one linked downloaded PDF and one video. Both constructors leave pdf and
 * video null until their setters or direct field writes fill them. courseId ties the entry to its
 * course only by value.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import tv.classroom.app.capacitacionmovil.modules.dataManager.model.SyllabusModel;

public class DownloadedSyllabus extends RealmObject {

    /**
     * A subfolder of the app files directory, shared by DownloadedPdf and DownloadedVideo; their
     * name prefixes keep files with equal ids from clashing.
     */
    public final static String DOWNLOADS_FOLDER = "/classroomTV";

    @PrimaryKey
    private int id;

    public DownloadedPdf pdf;
    public DownloadedVideo video;
    public String title;

    public int courseId;
    public double order;

    public DownloadedSyllabus() {
    }

    public DownloadedSyllabus(int courseId, int id, double order, String title) {
        this.courseId = courseId;
        this.id = id;
        this.order = order;
        this.title = title;
    }

    /**
     * Copies only the id, order and title; the syllabus's lecture, test, text and scorm parts are
     * not read.
     */
    public DownloadedSyllabus(int courseId, SyllabusModel syllabus) {
        this.courseId = courseId;
        this.id = syllabus.getIdSyllabus();
        this.order = syllabus.getOrder();
        this.title = syllabus.getTitle();
    }

    public int getSyllabusId() {
        return id;
    }

    public void setSyllabusId(int id) {
        this.id = id;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public double getOrder() {
        return order;
    }

    public void setOrder(double order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public DownloadedVideo getVideo() {
        return video;
    }

    public void setVideo(DownloadedVideo video) {
        this.video = video;
    }

    public DownloadedPdf getPdf() {
        return pdf;
    }

    public void setPdf(DownloadedPdf pdf) {
        this.pdf = pdf;
    }
}
