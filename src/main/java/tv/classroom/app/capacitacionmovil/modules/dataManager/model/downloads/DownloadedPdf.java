/*
 * Stores a downloaded PDF in Realm under its id, with its title, source URL and an integer
 * progress, and maps it to a file in the app's private downloads folder. getFileName, getFilePath
 * and fileExists all build the same path, so a file written to getFilePath is the one fileExists
 * later checks.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads;

import android.content.Context;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.File;

public class DownloadedPdf extends RealmObject {

    /**
     * Keeps PDF files apart from video files in the shared folder; for example, id 42 becomes
     * pdf_42.
     */
    public final static String NAME_PREFIX = "pdf_";

    @PrimaryKey
    public int id;

    public String title;
    public String url;
    public int progress;

    public DownloadedPdf() {

    }

    public DownloadedPdf(String title, int id, String url) {
        this.title = title;
        this.id = id;
        this.url = url;
        this.progress = 0;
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

    /**
     * Creates the folder if it is missing, ignoring whether mkdirs succeeds. For id 42 it then
     * returns a path ending in classroomTV/pdf_42.
     */
    public String getFilePath(Context context) {
        File folder = new File(context.getFilesDir(), DownloadedSyllabus.DOWNLOADS_FOLDER);
        if (!folder.exists())
            folder.mkdirs();
        return new File(folder, getFileName()).getAbsolutePath();
    }

    public boolean fileExists(Context context) {
        File folder = new File(context.getFilesDir(), DownloadedSyllabus.DOWNLOADS_FOLDER);
        if (!folder.exists())
            folder.mkdirs();
        return new File(folder, getFileName()).exists();
    }

    public String getFileName() {
        return NAME_PREFIX + getIdString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
