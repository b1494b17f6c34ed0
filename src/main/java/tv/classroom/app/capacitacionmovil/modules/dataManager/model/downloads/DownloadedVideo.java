/*
 * Stores a downloaded video in Realm under its id, with its title, source URL, thumbnail URL and
 * integer progress, and maps it to a file in the shared downloads folder. getFileName feeds both
 * getFilePath and fileExists, so they always point at the same file.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads;

import android.content.Context;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.File;

public class DownloadedVideo extends RealmObject {

    public final static String NAME_PREFIX = "video_";

    @PrimaryKey
    public int id;

    public String title;
    public String url;
    public int progress;
    private String thumbUrl;

    public DownloadedVideo() {

    }

    /**
     * Takes title, thumbnail URL, id and URL in that order, unlike DownloadedPdf, which takes
     * title, id and URL; progress starts at 0.
     */
    public DownloadedVideo(String title, String thumbUrl, int id, String url) {
        this.title = title;
        this.thumbUrl = thumbUrl;
        this.url = url;
        this.progress = 0;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getIdString() {
        return Integer.toString(id);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * For id 7 this returns a path ending in classroomTV/video_7, creating the folder first if it
     * is missing.
     */
    public String getFilePath(Context context) {
        File folder = new File(context.getFilesDir(), DownloadedSyllabus.DOWNLOADS_FOLDER);

        if (!folder.exists())
            folder.mkdirs();

        return new File(folder, getFileName()).getAbsolutePath();
    }

    /**
     * Also creates the folder as a side effect, even though it only checks whether the file
     * exists.
     */
    public boolean fileExists(Context context) {
        File folder = new File(context.getFilesDir(), DownloadedSyllabus.DOWNLOADS_FOLDER);

        if (!folder.exists())
            folder.mkdirs();

        return new File(folder, getFileName()).exists();
    }

    public String getFileName() {
        return NAME_PREFIX + getIdString();
    }

    /**
     * Prints the id under the label idLecture and leaves out the title and thumbnail URL.
     */
    @Override
    public String toString() {
        return "VideoFile{" +
                "idLecture=" + id +
                ", url='" + url + '\'' +
                ", progress=" + progress +
                '}';
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
