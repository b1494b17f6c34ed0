/*
 * Persists a downloaded course in Realm under its course id, with its title, thumbnail URL and an
 * ordered list of downloaded syllabus entries. Every constructor starts with an empty list, and
 * addDownloadedSyllabus appends to it inside a write transaction.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import tv.classroom.app.capacitacionmovil.modules.dataManager.model.CourseModel;

public class DownloadedCourse extends RealmObject {

    @PrimaryKey
    public int id;

    public String title;
    public String thumbUrl;
    private RealmList<DownloadedSyllabus> syllabusList;

    public DownloadedCourse() {
        syllabusList = new RealmList<>();
    }

    public DownloadedCourse(int id, String title, String thumbUrl) {
        this.id = id;
        this.title = title;
        this.thumbUrl = thumbUrl;
        this.syllabusList = new RealmList<>();
    }

    public DownloadedCourse(CourseModel course) {
        this.id = course.getIdCourse();
        this.title = course.getTitle();
        this.thumbUrl = course.getImageThumbnail();
        this.syllabusList = new RealmList<>();
    }

    public RealmList<DownloadedSyllabus> getSyllabusList() {
        return syllabusList;
    }

    /**
     * Opens and commits its own transaction on the given Realm, so calling it while a transaction
     * is already open on that Realm fails.
     */
    public void addDownloadedSyllabus(Realm realm, DownloadedSyllabus syllabus) {
        realm.beginTransaction();
        syllabusList.add(syllabus);
        realm.commitTransaction();
    }
}
