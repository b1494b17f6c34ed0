/*
 * Downloads each requested URL on a background thread into the app's own external Downloads
 * folder, naming each file after the last path segment of its URL. Each request object is marked
 * in place with its success and the written file. The same array goes to onPostExecute, which
 * posts it on the main thread to EventBus as a FileDownloadOkEvent. Subscribers must check
 * downloadOk on each item, because a failed item does not stop the others.
 */
package tv.classroom.app.capacitacionmovil.modules.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.greenrobot.eventbus.EventBus;

import tv.classroom.app.capacitacionmovil.modules.events.FileDownloadErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.FileDownloadOkEvent;

public class DownloadFileFromURL extends AsyncTask<DownloadFileFromURL.DownloadFile, Void, DownloadFileFromURL.DownloadFile[]> {

    private final static String TAG = "DownloadFileFromURL";
    private File directory;

    /**
     * Serves as both input and result: the caller gives id and url, and the task sets downloadOk
     * and downloadedFile.
     */
    public static class DownloadFile {
        public String id;
        public String url;
        public boolean downloadOk = false;
        public File downloadedFile;

        public DownloadFile(String id, String url) {
            this.id = id;
            this.url = url;
        }
    }

    /**
     * Resolves the target folder once, when the task is built; it is null when no external files
     * directory exists.
     */
    public DownloadFileFromURL(Context context) {
       directory = DownloadFileFromURL.getDirectory(context);
    }

    @Override
    protected DownloadFile[] doInBackground(DownloadFile... urls) {
        // A failure of one item, whether thrown or caused by an unusable URL, marks only that
        // item, and the loop goes on to the next.
        for(DownloadFile urlParam : urls) {
            try {
                String filename = getFilenameFromUrl(urlParam.url);
                if(filename != null) {
                    File file = new File(directory, filename);
                    Log.d(TAG, "to download: "+file);
                    URL url = new URL(urlParam.url);
                    URLConnection conection = url.openConnection();
                    conection.connect();

                    // download the file
                    InputStream input = new BufferedInputStream(url.openStream(),
                            8192);

                    // Output stream
                    OutputStream output = new FileOutputStream(file);

                    byte data[] = new byte[1024];

                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();

                    // Success is recorded only after the whole body has been copied and both
                    // streams are closed.
                    urlParam.downloadOk = true;
                    urlParam.downloadedFile = file;
                }else{
                    urlParam.downloadOk = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                urlParam.downloadOk = false;

            }
        }
        return urls;
    }

    @Override
    protected void onPostExecute(DownloadFile[] results) {
        // doInBackground returns the array it was given, so the error event is posted only when
        // that array is null.
        if(results!=null){
            EventBus.getDefault().post(new FileDownloadOkEvent(results));
        }else{
            EventBus.getDefault().post(new FileDownloadErrorEvent());
        }
    }

    /**
     * Uses the first app-specific external Downloads directory, which is on primary storage, and
     * creates it if needed.
     */
    public static File getDirectory(Context context){
        File[] matches = ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_DOWNLOADS);
        if(matches.length==0){
            Log.e(TAG, "There is no place to write the file");
            return null;
        }else{
            File dir = matches[0];
            dir.mkdirs(); // create needed directories
            return dir;
        }
    }

    /**
     * Return the last part of the url path. Used as filename
     *
     * @param url the url to take the filename from
     * @return the last part of the url path
     */
    public static String getFilenameFromUrl(String url){
        // Splitting x/y/file.mp4 gives file.mp4, while a string without a slash yields one part
        // and so null. split drops trailing empty parts, so x/y/ gives y.
        String[] parts = url.split("/");
        if(parts.length==1){
            Log.e(TAG, "getFilenameFromUrl URL bad formatted: "+url);
            return null;
        }else {
            return parts[parts.length-1];
        }
    }
}
