/*
 * Static helpers that keep three kinds of local state: download records stored through the data
 * manager and Realm, playback progress and small flags in one private SharedPreferences file, and
 * copies of content URIs in a temp folder under the app data directory. Progress is held as a
 * single JSON list, so every change reads the whole list, edits it and writes it back.
 * getCopyFileFromUri uses getFileNameFromURI and getTempFolderPath to choose where a copy goes,
 * and clearTempFolder removes those copies. The storage permission check starts the system request
 * and reports back only whether permission is already held.
 */
package tv.classroom.app.capacitacionmovil.modules.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.VideoPlaybackProgress;
import tv.classroom.app.capacitacionmovil.modules.dataManager.DataManager;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.SyllabusModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedCourse;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedPdf;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedSyllabus;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedVideo;

public class AppUtils {
    /**
     * Request code passed to requestPermissions; the activity's onRequestPermissionsResult gets it
     * back and can tell this storage request apart from others.
     */
    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL = 1;

    /**
     * Name of the private preferences file used by every preference helper in this class.
     */
    private static final String PREFS_NAME = "classroom_tv_android_prefs";
    private static final String PREF_VIDEOS_PROGRESSES = "classroom_tv_prefs_videos_rogresses";
    private static final String PREF_CAMPAIGNS = "classroom_tv_prefs_campaigns";
    private static final String PREF_VIDEOS = "classroom_tv_prefs_videoList";
    private static final String PREF_SELECTED_LANG = "classroon_tv_prefs_selected_lang";
    private static final String PREF_WELCOME_POPUP = "classroon_tv_prefs_welcome_popup";

    /**
     * Removes every key in the shared file at once, including progress entries, campaign flags,
     * the chosen language and the welcome popup flag; apply writes to disk in the background.
     */
    public static void clearPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
    }

    //region Downloaded data
    public static void addUpdateDownloadedCourse(DownloadedCourse downloadedCourse) {
        // Insert or replace by primary key through the data manager; the syllabus and video
        // variants below work the same way.
        DataManager.currentDataManager().insertOrUpdate(downloadedCourse);
    }

    public static void addUpdateDownloadedSyllabus(DownloadedSyllabus syllabusModel) {
        DataManager.currentDataManager().insertOrUpdate(syllabusModel);
    }

    public static void addUpdateDownloadedVideo(DownloadedVideo videoModel) {
        DataManager.currentDataManager().insertOrUpdate(videoModel);
    }

    /**
     * Changes only the progress of an existing video record; when no record has this lecture id,
     * nothing is created.
     */
    public static void updateVideoProgress(int videoLectureId, int progress) {
        DownloadedVideo videoModel = getVideoFile(videoLectureId);
        if (videoModel == null) {
            return;
        }

        videoModel.setProgress(progress);
        addUpdateDownloadedVideo(videoModel);
    }

    /**
     * Same lookup-then-save pattern as updateVideoProgress; a missing record makes the call a
     * no-op.
     */
    public static void updateVideoUrl(int videoLectureId, String url) {
        DownloadedVideo videoModel = getVideoFile(videoLectureId);
        if (videoModel == null) {
            return;
        }

        videoModel.setUrl(url);
        addUpdateDownloadedVideo(videoModel);
    }

    /**
     * Returns all downloaded course records as Realm results from the default instance, or null
     * when opening Realm or the query throws, so callers must check for null.
     */
    public static List<DownloadedCourse> getDownloaded() {
        List<DownloadedCourse> courses;
        try {
            Realm realm = Realm.getDefaultInstance();
            courses = realm.where(DownloadedCourse.class).findAll();
        } catch (Exception e) {
            e.printStackTrace();
            courses = null;
        }

        return courses;
    }

    /**
     * Runs the same query as getDownloaded, with the same null result on failure.
     */
    public static List<DownloadedCourse> getDownloadedCourses() {
        List<DownloadedCourse> courses;

        try {
            Realm realm = Realm.getDefaultInstance();
            courses = realm.where(DownloadedCourse.class).findAll();
        } catch (Exception e) {
            e.printStackTrace();
            courses = null;
        }

        return courses;
    }

    /**
     * Primary-key lookup of a video record; the update and remove helpers treat a null result as
     * nothing to do.
     */
    public static DownloadedVideo getVideoFile(int id) {
        return DataManager.currentDataManager().getById(DownloadedVideo.class, id);
    }

    public static DownloadedPdf getDownloadedPdf(int id) {
        return DataManager.currentDataManager().getById(DownloadedPdf.class, id);
    }

    public static DownloadedSyllabus getDownloadedSyllabus(int id) {
        return DataManager.currentDataManager().getById(DownloadedSyllabus.class, id);
    }

    public static DownloadedCourse getDownloadedCourse(int id) {
        return DataManager.currentDataManager().getById(DownloadedCourse.class, id);
    }

    /**
     * Returns null for a syllabus entry without a lecture; otherwise the lecture id is the key of
     * the video record.
     */
    public static DownloadedVideo getVideoFile(SyllabusModel syllabusModel) {
        if (syllabusModel.getLecture() == null) {
            return null;
        }

        return getVideoFile(syllabusModel.getLecture().getIdLecture());
    }

    /**
     * A PDF record is keyed by the id of the syllabus entry's text part; entries without text give
     * null.
     */
    public static DownloadedPdf getDownloadedPdf(SyllabusModel syllabusModel) {
        if (syllabusModel.getText() == null) {
            return null;
        }

        return getDownloadedPdf(syllabusModel.getText().getId());
    }

    public static void removeDownloadedVideo(int videoLectureId) {
        DownloadedVideo videoModel = getVideoFile(videoLectureId);
        if (videoModel == null) {
            return;
        }

        DataManager.currentDataManager().delete(videoModel);
    }

    public static void removeDownloadedPdf(int pdfId) {
        DownloadedPdf pdfModel = getDownloadedPdf(pdfId);

        if (pdfModel == null) {
            return;
        }

        DataManager.currentDataManager().delete(pdfModel);
    }

    /**
     * Reads the linked video and PDF from the syllabus and deletes those records first, then
     * deletes the syllabus record itself; an unknown id does nothing.
     */
    public static void removeDownloadedSyllabus(int syllabusId) {
        DownloadedSyllabus downloadedSyllabus = getDownloadedSyllabus(syllabusId);
        if (downloadedSyllabus == null) {
            return;
        }

        if (downloadedSyllabus.getVideo() != null) {
            removeDownloadedVideo(downloadedSyllabus.getVideo().getId());
        }

        if (downloadedSyllabus.getPdf() != null) {
            removeDownloadedPdf(downloadedSyllabus.getPdf().getId());
        }

        DataManager.currentDataManager().delete(downloadedSyllabus);
    }

    /**
     * Deletes every DownloadedVideo record; PDF, syllabus and course records are left in place.
     */
    public static void removeAllDownloadedFiles() {
        DataManager.currentDataManager().deleteAll(DownloadedVideo.class);
    }
    //endregion

    //region Permission
    public static boolean checkWriteExternalPermissionGranted(final Activity activity) {
        // Returns true only when the permission is already granted. Otherwise it starts the
        // request and returns false at once, showing the rationale dialog first when the system
        // says one is due. The user's answer arrives later in the activity's permission result
        // callback, with PERMISSION_REQUEST_WRITE_EXTERNAL as the request code.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // should we show request permission rationale?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.download_rationale)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_EXTERNAL);
                            }
                        })
                        .show();
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_EXTERNAL);
            }

            return false;
        }

        return true;
    }
    //endregion

    //region Video progress
    public static List<VideoPlaybackProgress> getVideoProgressDataList(Context context) {
        // Reads the progress list, stored as JSON under one key. A missing value and a holder
        // without data both give a new empty list, so callers can always add to the result.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);

        Gson gson = new Gson();
        String json = prefs.getString(PREF_VIDEOS_PROGRESSES, null);

        if (json == null) {
            return new ArrayList<>();
        }

        // Gson fills the holder's data field by its name, so renaming that field would make JSON
        // that is already stored read back as an empty list.
        VideoListProgressesHolder holder = gson.fromJson(json, VideoListProgressesHolder.class);
        if (holder.data == null) {
            return new ArrayList<>();
        }

        return holder.data;
    }

    /**
     * Overwrites the whole stored list with the given one, wrapped as an object with a data field;
     * apply saves in the background.
     */
    private static void updateVideoProgressDataList(Context context, List<VideoPlaybackProgress> dataList) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        Gson gson = new Gson();

        VideoListProgressesHolder holder = new VideoListProgressesHolder(dataList);
        String json = gson.toJson(holder);
        prefs.edit()
                .putString(PREF_VIDEOS_PROGRESSES, json)
                .apply();
    }

    /**
     * Searches the list by lecture id. When no entry matches, it returns a fresh progress object
     * that carries only that lecture id and is not stored; it reaches storage only if passed to
     * upsertVideoProgressData.
     */
    public static VideoPlaybackProgress getVideoProgressData(Context context, int videoLectureId) {
        Log.d("VIDEO_PROGRESS", "Getting video progress");
        List<VideoPlaybackProgress> list = getVideoProgressDataList(context);
        for (VideoPlaybackProgress model : list) {
            if (model.getLectureId() == videoLectureId) {
                Log.d("VIDEO_PROGRESS", "last playback second: " + model.getPlayback().getLastPlaybackSecond());
                return model;
            }
        }

        //Esto nos asegura que en memoria siempre tenemos la info del video
        VideoPlaybackProgress model = new VideoPlaybackProgress();
        model.setLectureId(videoLectureId);
        return model;
    }

    /**
     * Replaces the entry with the same lecture id or appends a new one, then writes the full list
     * back. It is synchronized on the class together with removeVideoProgressData, so two
     * read-modify-write cycles through these methods cannot interleave and drop each other's
     * change.
     */
    public synchronized static void upsertVideoProgressData(Context context, VideoPlaybackProgress dataProgress) {
        List<VideoPlaybackProgress> list = getVideoProgressDataList(context);
        boolean updated = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getLectureId() == dataProgress.getLectureId()) {
                updated = true;
                list.set(i, dataProgress);
                updateVideoProgressDataList(context, list);
                Log.d("VIDEO_PROGRESS", "Updating local data progress");
                Log.d("VIDEO_PROGRESS", "last playback second: " + dataProgress.getPlayback().getLastPlaybackSecond());
                break;
            }
        }

        if (!updated) {
            list.add(dataProgress);
            Log.d("VIDEO_PROGRESS", "Adding new local data progress");
            updateVideoProgressDataList(context, list);
        }
    }

    /**
     * Removes the first entry with the given lecture id and saves the list; if none matches,
     * storage is left untouched.
     */
    public synchronized static void removeVideoProgressData(Context context, int videoLectureId) {
        List<VideoPlaybackProgress> list = getVideoProgressDataList(context);
        for (VideoPlaybackProgress dataProgress : list) {
            if (dataProgress.getLectureId() == videoLectureId) {
                list.remove(dataProgress);
                Log.d("VIDEO_PROGRESS", "Removing local data progress sent");
                updateVideoProgressDataList(context, list);
                // Breaking right after remove ends the for-each loop, whose next step on the
                // changed list would throw ConcurrentModificationException.
                break;
            }
        }
    }
    //endregion

    //region Campaigns progress
    public static boolean shouldShowCampaign(Context context, int campaignId) {
        // Each campaign has its own boolean key made of the prefix plus the id, so campaign 42
        // uses the prefix followed by "42". A campaign that was never set is shown by default.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);

        return prefs.getBoolean(PREF_CAMPAIGNS.concat(Integer.toString(campaignId)), true);
    }

    /**
     * Writes the flag that shouldShowCampaign reads, under the same per-id key.
     */
    public static void setShouldShowCampaign(Context context, int campaignId, boolean shouldShow) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        prefs.edit()
                .putBoolean(PREF_CAMPAIGNS.concat(Integer.toString(campaignId)), shouldShow)
                .apply();
    }
    //endregion

    //region Date functions
    public static String formatDate(Date date, TimeZone timeZone) {
        // Formats as two-digit day, two-digit month and four-digit year separated by slashes, in
        // the given time zone. A new formatter is built on each call because SimpleDateFormat
        // instances are not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(date);
    }

    //endregion

    //region Language
    public static void setSelectedLang(Context context, String lang) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        preferences.edit()
                .putString(PREF_SELECTED_LANG, lang)
                .apply();
    }

    /**
     * Falls back to "es" when no language has been saved.
     */
    public static String getSelectedLang(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        return preferences.getString(PREF_SELECTED_LANG, "es");
    }
    //endregion

    //region WelcomePopup
    public static void setShowWelcomePopup(Context context, boolean show) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        preferences.edit()
                .putBoolean(PREF_WELCOME_POPUP, show)
                .apply();
    }

    /**
     * Defaults to true, so the popup shows until setShowWelcomePopup stores false.
     */
    public static boolean getShowWelcomePopup(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        return preferences.getBoolean(PREF_WELCOME_POPUP, true);
    }
    //endregion

    public static File getCopyFileFromUri(Context context, Uri uri) {
        // Copies the URI's content into the temp folder and returns the copy, or null if opening,
        // reading or writing throws IOException. The MIME type is read first so getFileNameFromURI
        // can add a missing extension.
        final String mimeType = context.getContentResolver().getType(uri);
        try (InputStream iStream = context.getContentResolver().openInputStream(uri)) {

            String fileName = getFileNameFromURI(context, uri, mimeType);
            // A missing name falls back to noname.pdf. Slashes in a real name become spaces, so
            // the name cannot point into a subfolder of the temp folder.
            if (TextUtils.isEmpty(fileName)) {
                fileName = "noname.pdf";
            } else {
                fileName = fileName.replaceAll("/", " ");
            }

            // An existing file with the same name is overwritten; the bytes are copied in
            // 1024-byte chunks until read returns -1.
            try (FileOutputStream fos = new FileOutputStream(getTempFolderPath(context)+fileName)) {
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = iStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
            }
            return new File(getTempFolderPath(context)+fileName);
        } catch (IOException e) {
            Log.e("AppUtils", "Error when calling getCopyFileFromUri:");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the provider's display name for content URIs and otherwise falls back to the last
     * segment of the URI path, so a path ending in /docs/report gives report. Returns null when
     * the context or URI is null.
     */
    public static String getFileNameFromURI(Context context, Uri uri, String mimeType) {
        String result = null;
        if (context != null && uri != null) {
            if (uri.getScheme().equals("content")) {
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            if (result == null) {
                result = uri.getPath();
                int cut = result.lastIndexOf('/');
                if (cut != -1) {
                    result = result.substring(cut + 1);
                }
            }

            // Appends an extension taken from the MIME type only when the name has none and the
            // type is a known one; "report" with "application/pdf" becomes "report.pdf".
            if (TextUtils.isEmpty(getFileExtension(result)) && !TextUtils.isEmpty(mimeType)
                    && MimeTypeMap.getSingleton().hasMimeType(mimeType)) {
                result += "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType); //result is the modified or not file name
            }
        }
        return result;
    }

    /**
     * Takes the name after the last slash, then the text after its last dot: a/b.tar.gz gives gz,
     * while report or an empty input gives an empty string.
     */
    public static String getFileExtension(String resultData) {
        if (TextUtils.isEmpty(resultData))
            return "";
        File file = new File(resultData);
        String fileName = file.getName();
        int index = fileName.lastIndexOf('.');
        return index == -1 ? "" : fileName.substring(index + 1);
    }

    /**
     * Creates the temp folder under the app's data directory when needed and returns its path with
     * a trailing slash, so callers can append a file name directly.
     */
    public static String getTempFolderPath(Context context){
        File dir = new File(context.getApplicationInfo().dataDir, "temp");
        if(!dir.exists()){
            dir.mkdirs();
        }
        return dir.getPath()+"/";
    }
    /**
     * Deletes the folder's direct children before the folder itself, because a directory can only
     * be deleted once it is empty; subfolders that still hold content stay in place.
     */
    public static void clearTempFolder(Context context){
        File dir = new File(context.getApplicationInfo().dataDir, "temp");
        if(dir.exists()){
            for (File file : dir.listFiles()) {
                file.delete();
            }
            dir.delete();
        }
    }

    /**
     * Wrapper that makes Gson store the list as an object with a data field, so it can be read
     * back with a plain class instead of a generic type token.
     */
    private static class VideoListProgressesHolder {
        List<VideoPlaybackProgress> data;

        public VideoListProgressesHolder(List<VideoPlaybackProgress> data) {
            this.data = data;
        }
    }
}
