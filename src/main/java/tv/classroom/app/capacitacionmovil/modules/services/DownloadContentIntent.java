/*
 * Downloads a lecture video or PDF into the app's files directory on the IntentService worker
 * thread, keeping progress and the final URL in the matching Realm record and posting EventBus
 * events. The static start methods mark the id in callsMap so repeated requests are dropped, and
 * handleDownload clears the mark on a missing record, on success or on final failure.
 * onHandleIntent opens the Realm instance that handleDownload and its retries share and close. A
 * failed video download fetches a fresh URL and retries, and YouTube-hosted videos go through an
 * extractor that queues a new request.
 */
package tv.classroom.app.capacitacionmovil.modules.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import io.realm.Realm;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiClient;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiEndpoints;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiHelper;
import tv.classroom.app.capacitacionmovil.modules.dataManager.DataManager;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.LectureModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedPdf;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedVideo;
import tv.classroom.app.capacitacionmovil.modules.events.PdfDownloadErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.PdfDownloadEvent;
import tv.classroom.app.capacitacionmovil.modules.events.VideoDownloadErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.VideoDownloadEvent;

public class DownloadContentIntent extends IntentService {

    private static final String TAG = DownloadContentIntent.class.getSimpleName();

    /**
     * onHandleIntent uses these action strings to route each intent, and the EXTRA keys carry the
     * id and, for videos, the URL.
     */
    private static final String ACTION_DOWNLOAD_VIDEO = "tv.classroom.app.Services.action.downloadvideo";
    private static final String ACTION_DOWNLOAD_PDF = "tv.classroom.app.Services.action.downloadpdf";

    private static final String EXTRA_ID = "tv.classroom.app.Services.extra.PARAM_VIDEO_ID";
    private static final String EXTRA_URL = "tv.classroom.app.Services.extra.PARAM_VIDEO_URL";

    /**
     * Maps an id to true while its download is requested or running. It is static so it outlives
     * service instances. It is a ConcurrentHashMap because the start methods run on the caller's
     * thread while handleDownload removes entries on the worker thread.
     */
    private static ConcurrentHashMap<Integer, Boolean> callsMap = new ConcurrentHashMap<>();

    private static final int ITEM_TYPE_VIDEO = 1001;
    private static final int ITEM_TYPE_PDF = 1002;

    /**
     * Opened per intent on the worker thread, since Realm instances are bound to the thread that
     * opened them, and reused by every recursive retry of handleDownload.
     */
    private Realm realm;

    public DownloadContentIntent() {
        super("DownloadContentIntent");
    }

    /**
     * Starts this service to download the given video, unless a download for
     * the same id has already been requested.
     *
     * @see IntentService
     */
    public static void startDownloadVideo(Context context, int videoId, String videoUrl) {

        // Requests for an id still in callsMap are dropped. Retries call handleDownload
        // directly, so they keep the entry.
        Boolean alreadyCalled = callsMap.get(videoId);

        // A null or false entry means no download for this id is pending.
        if (alreadyCalled == null || !alreadyCalled) {

            callsMap.put(videoId, true);

            Intent intent = new Intent(context, DownloadContentIntent.class);
            intent.setAction(ACTION_DOWNLOAD_VIDEO);
            intent.putExtra(EXTRA_ID, videoId);
            intent.putExtra(EXTRA_URL, videoUrl);
            context.startService(intent);
        }
    }

    /**
     * Unlike the video starter it passes no URL; onHandleIntent resolves the PDF URL on the worker
     * thread.
     */
    public static void startDownloadPdf(Context context, int pdfId) {

        Boolean alreadyCalled = callsMap.get(pdfId);

        if (alreadyCalled == null || !alreadyCalled) {

            callsMap.put(pdfId, true);

            Intent intent = new Intent(context, DownloadContentIntent.class);
            intent.setAction(ACTION_DOWNLOAD_PDF);
            intent.putExtra(EXTRA_ID, pdfId);
            context.startService(intent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNLOAD_VIDEO.equals(action)) {
                realm = Realm.getDefaultInstance();
                final int videoId = intent.getIntExtra(EXTRA_ID, -1);
                final String videoUrl = intent.getStringExtra(EXTRA_URL);
                handleDownload(videoId, videoUrl, 0, ITEM_TYPE_VIDEO);
            }
            else if (ACTION_DOWNLOAD_PDF.equals(action)) {
                realm = Realm.getDefaultInstance();
                final int pdfId = intent.getIntExtra(EXTRA_ID, -1);
                // The PDF URL is fetched here, on the worker thread, before the download starts.
                handleDownload(pdfId, ApiHelper.getTextPdfSynced(pdfId), 0, ITEM_TYPE_PDF);
            }
        }
    }

    /**
     * Loads the record for the id, streams the URL into a file named by the record, and writes
     * progress as it goes. On IOException a video gets a fresh URL and this method calls itself
     * with urlRetries + 1, while a PDF ends at once. The success, missing-record and failure exits
     * each clear callsMap and close the Realm.
     */
    private void handleDownload(int id, String videoUrl, int urlRetries, int itemType) {

        DownloadedVideo downloadedVideo = null;
        DownloadedPdf downloadedPdf = null;

        String fileName;

        // A record that is no longer in Realm means there is nothing to download into; the id is
        // released so a later request is accepted.
        if (itemType == ITEM_TYPE_VIDEO) {
            downloadedVideo = DataManager.getById(realm, DownloadedVideo.class, id);
            if (downloadedVideo == null) {
                callsMap.remove(id);
                realm.close();
                return;
            }
            fileName = downloadedVideo.getFileName();
        }
        else if (itemType == ITEM_TYPE_PDF) {
            downloadedPdf = DataManager.getById(realm, DownloadedPdf.class, id);
            if (downloadedPdf == null) {
                callsMap.remove(id);
                realm.close();
                return;
            }
            fileName = downloadedPdf.getFileName();
        }
        else {
            // onHandleIntent and the retry only ever pass the two known item types.
            return;
        }

        Log.d(TAG, "Start downloading, ID lecture: " + id + ", URL: " + videoUrl);

        try {
            URL url = new URL(videoUrl);
            // getContentLength returns -1 when the server sends no length.
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(connection.getInputStream());

            // Files go under a classroomTV folder inside the app's private files directory.
            File dir = new File(getFilesDir(), "/classroomTV");

            if (!dir.exists()) {
                dir.mkdirs();
            }

            File mFile = new File(dir, fileName);

            // Deleting any earlier file means the download always starts from an empty file.
            if (mFile.exists()) {
                mFile.delete();
            }

            FileOutputStream output = new FileOutputStream(mFile);

            byte[] data = new byte[4096];
            long total = 0;
            int count;

            while ((count = input.read(data)) != -1) {
                total += count;

                // If I Have been able to successfully download one percent of the file I will trigger the information to the ui for progressing purposes
                int percent = (int) ((total * 10000) / fileLength);

                // With an unknown length (-1) the check blocks all progress updates until the
                // final 100%.
                if (fileLength > 0 && percent % 100 == 0) {

                    percent = percent / 100;

                    // Each step writes the percent in its own Realm transaction before posting, so
                    // subscribers read the stored value from the managed record.
                    if (downloadedVideo != null) {
                        realm.beginTransaction();
                        downloadedVideo.setProgress(percent);
                        realm.commitTransaction();
                        EventBus.getDefault().post(new VideoDownloadEvent(downloadedVideo));
                    }

                    if (downloadedPdf != null) {
                        realm.beginTransaction();
                        downloadedPdf.setProgress(percent);
                        realm.commitTransaction();
                        EventBus.getDefault().post(new PdfDownloadEvent(downloadedPdf));
                    }

                    Log.d(TAG, "Downloaded: " + percent + "%");
                }

                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
        } catch (IOException e) {

            e.printStackTrace();

            // getVideoUrl runs before the retry limit is checked, so the last failed attempt still
            // makes one API call.
            if (itemType == ITEM_TYPE_VIDEO) {
                String newVideoUrl = getVideoUrl(downloadedVideo);

                // urlRetries starts at 0, so attempts run with 0 through 10, eleven in all, before
                // the error event. For a YouTube video getVideoUrl returns null, so this branch is
                // taken at once, while the extractor may later send a new request through
                // startDownloadVideo.
                if (newVideoUrl == null || urlRetries >= 10) {
                    Log.e(TAG, "Download finished with error, tha app couldn't get a link for the video");
                    callsMap.remove(id);
                    EventBus.getDefault().post(new VideoDownloadErrorEvent());
                    realm.close();
                    return;
                }

                handleDownload(id, newVideoUrl, urlRetries + 1, ITEM_TYPE_VIDEO);

                return;
            }
            else if (itemType == ITEM_TYPE_PDF) {
                callsMap.remove(id);
                EventBus.getDefault().post(new PdfDownloadErrorEvent());
                realm.close();
                return;
            }
        }

        // The stored URL is the one that worked, which after a video retry is the refreshed one.
        if (downloadedVideo != null) {
            realm.beginTransaction();
            downloadedVideo.setProgress(100);
            downloadedVideo.setUrl(videoUrl);
            realm.commitTransaction();
            EventBus.getDefault().post(new VideoDownloadEvent(downloadedVideo));
        }

        if (downloadedPdf != null) {
            realm.beginTransaction();
            downloadedPdf.setProgress(100);
            downloadedPdf.setUrl(videoUrl);
            realm.commitTransaction();
            Log.d(TAG, "Downloaded pdf progress 100%, ID: " + downloadedPdf.getId());
            EventBus.getDefault().post(new PdfDownloadEvent(downloadedPdf));
        }

        Log.d(TAG, "Download finished successfully!");

        // Releasing the id lets a later start request for it run again.
        callsMap.remove(id);
        realm.close();
    }

    /**
     * Asks the API for the lecture with a blocking Retrofit execute(), which is allowed on the
     * worker thread. It returns the video URL when the provider is not "1". For provider "1" it
     * starts the YouTube extractor and returns null. It also returns null when the call fails or
     * the body is null.
     */
    private String getVideoUrl(final DownloadedVideo downloadedVideo) {

        int userId = DataManager.currentDataManager().getCurrentUser().getIdUser();

        ApiEndpoints apiService = ApiClient.getClient().create(ApiEndpoints.class);

        try {
            int lectureId = downloadedVideo.getId();
            Response<LectureModel> lecture = apiService.getLecture(lectureId, userId).execute();
            LectureModel lectureModel = lecture.body();

            if (lectureModel != null) {
                if (!lectureModel.getVideo().getProviderString().equals("1")) {
                    return lectureModel.getVideo().getUrl();
                } else {
                    callYoutubeExtractor(lectureModel, downloadedVideo);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The extractor's callback takes only the itag 22 stream and hands its URL to
     * startDownloadVideo. If the streams or that itag are missing, nothing is requested, and that
     * request is dropped while the id is still in callsMap.
     */
    private void callYoutubeExtractor(LectureModel lectureModel, final DownloadedVideo downloadedVideo)
    {
        YouTubeExtractor extractor = new YouTubeExtractor(this) {
            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {

                if (ytFiles != null ) {
                    // itag 22 is the 720p mp4 stream
                    YtFile ytFile = ytFiles.get(22);
                    if (ytFile != null) {
                        String videoUrl = ytFile.getUrl();
                        startDownloadVideo(
                                DownloadContentIntent.this,
                                downloadedVideo.getId(),
                                videoUrl);
                    }
                }
            }
        };

        extractor.extract(lectureModel.getVideo().getUrl(), true, true);
    }
}
