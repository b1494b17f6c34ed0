/*
 * Plays one lecture video, from a complete local download when one exists and otherwise from a URL
 * or a YouTube link, and reports how far the learner got. Without a usable download, startup runs
 * as a chain of events: the lecture fetch fills the test points and asks for saved progress, the
 * progress reply sets the duration and starts caption downloads, and the download reply (or having
 * no captions) calls showData, which calls playVideo. During playback the seek bar listener turns
 * the position into seconds, pushes progress every classFrequency milliseconds, shows the matching
 * SRT line and opens a test when its second is reached.
 */
package tv.classroom.app.capacitacionmovil.modules.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import at.huber.youtubeExtractor.YouTubeUriExtractor;
import at.huber.youtubeExtractor.YtFile;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiHelper;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.VideoPlaybackProgress;
import tv.classroom.app.capacitacionmovil.modules.dataManager.CloseCaption;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.BaseModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.DegreeSettings;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.LectureModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.LectureSynchroDataModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.LectureVideoModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedVideo;
import tv.classroom.app.capacitacionmovil.modules.definitions.Definitions;
import tv.classroom.app.capacitacionmovil.modules.events.FileDownloadOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetLectureErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetLectureEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetVideoProgressOkEvent;
import tv.classroom.app.capacitacionmovil.modules.helpers.AppUtils;
import tv.classroom.app.capacitacionmovil.modules.helpers.DownloadFileFromURL;
import tv.classroom.app.capacitacionmovil.modules.helpers.DownloadFileFromURL.DownloadFile;
import tv.classroom.app.capacitacionmovil.modules.helpers.SenceHelper;
import tv.classroom.app.capacitacionmovil.modules.helpers.srt.SRT;
import tv.classroom.app.capacitacionmovil.modules.helpers.srt.SRTInfo;
import tv.classroom.app.capacitacionmovil.modules.helpers.srt.SRTReader;
import tv.classroom.app.capacitacionmovil.modules.views.CustomFullScreenVideoView;

public class SyllabusDetailActivity extends BaseActivity {

    /**
     * Intent extra keys read by loadExtras; a caller must supply them in the extras bundle or
     * initializer throws.
     */
    public static final String EXTRA_LECTURE = "extra_lecture";
    public static final String EXTRA_CLASS_FREQUENCY = "extra_class_frequency";
    public static final String EXTRA_SYLLABUS_ID = "extra_syllabus_id";
    public static final String EXTRA_COURSE_ID = "extra_course_id";

    private LectureModel currentLecture;
    private SRTInfo currentSRT;
    /**
     * Seek bar position in milliseconds when the user starts dragging, used to detect a backward
     * drag.
     */
    private int startTrackProgress;
    /**
     * Progress push interval in milliseconds; any value of zero or less is replaced with 3000 by
     * getNextUpdateMillis.
     */
    private int classFrequency;
    /**
     * Playback position in whole seconds, derived from the seek bar's millisecond value.
     */
    private int currentProgress;
    private int syllabusId;
    private int courseId;
    /**
     * Video length in whole seconds; it stays 0 until the progress reply or the player's prepared
     * callback sets it.
     */
    private int videoDuration;
    /**
     * Millisecond threshold at which the next progress push happens.
     */
    private int nextUpdateMillis = 0;
    /**
     * Subtitle entry expected to be shown next; it is reset to null whenever the track or position
     * changes so lookNextSrt searches again.
     */
    private SRT nextSRT;
    private VideoPlaybackProgress videoProgress;
    /**
     * Maps a playback second to a test id; entries are removed once their test is opened.
     */
    private LongSparseArray<Integer> testItems;
    /**
     * Parsed caption tracks keyed by language code; this is only built in onDownloadedFile.
     */
    private Map<String, SRTInfo> subtitles;
    private TextView subtitleTv;
    private ImageView closeCaptionImage;
    private boolean sencePaused = false;
    private boolean videoPaused = false;

    CustomFullScreenVideoView videoLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are assigned before super.onCreate, so they are already set for any base class
        // code that runs inside it.
        this.activityId = R.layout.activity_syllabus_detail;
        this.navigationActivity = true;
        super.onCreate(savedInstanceState);

        currentProgress = 0;
        testItems = new LongSparseArray<>();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The video is restarted only if onPause stopped it, not on the first resume.
        if (videoPaused) {
            videoLayout.start();
            videoPaused = false;
        }

        DegreeSettings degreeSettings = SenceHelper.getInstance().getDegreeSettings(courseId);
        // A Sence login is sent only after onPause sent the matching logout, so the two calls stay
        // paired.
        if (sencePaused && degreeSettings != null && degreeSettings.isSence()) {
            ApiHelper.loginSence(courseId, degreeSettings.getSenceLogin(), true);
            sencePaused = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoLayout.pause();
        videoPaused = true;

        //check for Sence
        DegreeSettings degreeSettings = SenceHelper.getInstance().getDegreeSettings(courseId);
        if (degreeSettings != null && degreeSettings.isSence()) {
            ApiHelper.loginSence(courseId, degreeSettings.getSenceLogout(), true);
            sencePaused = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Progress is also saved when the activity leaves the screen, not only at interval
        // thresholds and on completion.
        pushVideoProgress();
    }

    /**
     * Sends the current position to the server. Nothing is sent until videoProgress has been
     * loaded, either from the server reply or from local progress data.
     */
    private synchronized void pushVideoProgress() {
        if (videoProgress != null) {
            // Example: 45 seconds into a 180-second video gives 25.0 percent.
            float percent = currentProgress * 100f / videoDuration;

            videoProgress.setProgress(currentProgress);
            // The stored percentage only ever goes up, so seeking back does not lower it, while
            // the last playback second always follows the current position.
            if (percent > videoProgress.getPlayback().getProgressPercent()) {
                videoProgress.setProgressPercent(percent);
            }
            videoProgress.getPlayback().setLastPlaybackSecond(currentProgress);

            ApiHelper.updateVideoProgress(this, currentLecture.getIdLecture(), videoProgress);
        }
    }

    private void loadExtras() {
        Bundle extras = this.getIntent().getExtras();
        if (extras == null) {
            // Both lecture and course id come from the intent, so the activity cannot start
            // without extras.
            throw new UnsupportedOperationException("You need to provide EXTRA_COURSE_ID and EXTRA_LECTURE");
        }
        currentLecture = (LectureModel) extras.getSerializable(EXTRA_LECTURE);
        classFrequency = extras.getInt(EXTRA_CLASS_FREQUENCY);
        syllabusId = extras.getInt(EXTRA_SYLLABUS_ID);
        courseId = extras.getInt(EXTRA_COURSE_ID);
    }

    @Override
    protected void initializer(Bundle savedInstanceState) {
        super.initializer(savedInstanceState);

        loadExtras();

        closeCaptionImage = findViewById(R.id.close_caption_image);
        videoLayout = findViewById(R.id.videoview);
        subtitleTv = findViewById(R.id.subtitle_text);


        // Builds the caption menu on each tap: only the "en" and "es" tracks get items (ids 0 and
        // 1), plus a disable item with id -1 ordered last. The item matching the saved language
        // gets a check mark, and the disable item is checked when no language is saved.
        closeCaptionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, v, Gravity.CENTER);

                String lang = AppUtils.getSelectedLang(SyllabusDetailActivity.this);
                for (String key : subtitles.keySet()) {
                    MenuItem item;
                    if (key.equals("en")) {
                        item = popup.getMenu().add(0, 0, 0, getString(R.string.english));
                        if (lang != null && lang.equals("en")) {
                            item.setCheckable(true);
                            item.setChecked(true);
                        }
                    } else if (key.equals("es")) {
                        item = popup.getMenu().add(0, 1, 1, getString(R.string.spanish));
                        if (lang != null && lang.equals("es")) {
                            item.setCheckable(true);
                            item.setChecked(true);
                        }
                    }
                }

                MenuItem disable = popup.getMenu().add(0, -1, subtitles.size(), getString(R.string.disable_cc));
                if (TextUtils.isEmpty(lang)) {
                    disable.setCheckable(true);
                    disable.setChecked(true);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case 0: //English
                                currentSRT = subtitles.get("en");
                                AppUtils.setSelectedLang(SyllabusDetailActivity.this, "en");
                                break;
                            case 1: //Spanish
                                currentSRT = subtitles.get("es");
                                AppUtils.setSelectedLang(SyllabusDetailActivity.this, "es");
                                break;
                            case -1: //None
                                currentSRT = null;
                                subtitleTv.setText("");
                                AppUtils.setSelectedLang(SyllabusDetailActivity.this, "");
                                break;
                        }
                        // Clearing nextSRT makes the progress listener look up the first entry of
                        // the newly chosen track at the current position.
                        nextSRT = null;
                        return false;
                    }
                });

                popup.show();
            }
        });


        // Video Layout Setup
        videoLayout.setActivity(this);
        videoLayout.setShouldAutoplay(true);
        // The seek bar reports positions in milliseconds; the handler does three independent jobs
        // on each change: interval progress pushes, subtitles, and test launches.
        videoLayout.addOnProgressChangedListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                currentProgress = progress / 1000;
                Log.d("DEBUG", "Current progress: " + currentProgress);
                // For example, with classFrequency 3000 and a threshold of 9000, the push happens
                // at the first change at or past 9 seconds, and the next threshold is then
                // computed from the new position.
                if (progress >= nextUpdateMillis) {
                    synchronized (this) {
                        pushVideoProgress();
                        nextUpdateMillis = getNextUpdateMillis();
                        Log.d("DEBUG", "Next update millis: " + nextUpdateMillis);
                    }
                }

                if (currentSRT != null) {
                    Date progressDate = getDate(progress);
                    // A new search is needed when there is no pending entry or the pending one has
                    // already ended, such as after a forward jump.
                    if (nextSRT == null || nextSRT.endTime.before(progressDate)) {
                        Log.d("DEBUG", "nextSRT = null");
                        lookNextSrt();
                    }

                    // When the position falls strictly inside the pending entry, its text is shown
                    // and the pointer moves to the entry numbered one higher, if that number is
                    // below the track size. The text stays on screen until another entry replaces
                    // it.
                    if (nextSRT != null && progressDate.after(nextSRT.startTime) && progressDate.before(nextSRT.endTime)) {
                        subtitleTv.setText(getSrtMessage(nextSRT.text));
                        int nextNumId = nextSRT.number + 1;
                        if (nextNumId < currentSRT.size()) {
                            nextSRT = currentSRT.get(nextNumId);
                        }
                    }
                }

                // The lookup is keyed by whole seconds. Removing the entry before starting
                // TestActivity means each test opens once, even though several millisecond updates
                // fall within the same second.
                Integer val = testItems.get(currentProgress);
                if (val != null) {
                    testItems.remove(currentProgress);
                    Log.d("DEBUG", "Loading test id: " + val);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(getString(R.string.param_2), courseId);
                    bundle.putSerializable("extra_test_id", val);
                    bundle.putBoolean("extra_skip_results", true);
                    Intent intent = new Intent(SyllabusDetailActivity.this, TestActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startTrackProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a drag to an earlier position is applied through seekTo, with the second
                // counter and subtitle pointer reset first; a forward drag does not call seekTo
                // here.
                if (startTrackProgress > seekBar.getProgress()) {
                    currentProgress = seekBar.getProgress() / 1000;
                    nextSRT = null;
                    videoLayout.seekTo(seekBar.getProgress());
                }
            }
        });
        videoLayout.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The duration in milliseconds is divided as a long before rounding, so fractions
                // are truncated: 125900 ms gives 125 seconds.
                videoDuration = Math.round(videoLayout.getDuration() / 1000L);
                nextSRT = null;
                // A local copy's saved position is only read after playVideo's end check, so a
                // saved position at or past the end restarts the video here.
                if (videoProgress != null && videoProgress.getPlayback().getLastPlaybackSecond() >= videoDuration) {
                    videoLayout.setVideoProgress(0);
                }
            }
        });

        videoLayout.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // on video completed
                Log.d("DEBUG", "On video completed");
                pushVideoProgress();
            }
        });

        // On this path the lecture is not fetched, so no test points are loaded and no caption
        // tracks are downloaded.
        if (currentLecture != null && localVideoExists(currentLecture.getIdLecture())) {
            playVideo(currentLecture.getVideo());
        } else {
            requestData();
        }
    }

    private void playVideo(LectureVideoModel video) {
        // This resets a saved position at or past the end to the start. On the first call both
        // values are 0, so the position stays 0.
        if (currentProgress >= videoDuration) {
            currentProgress = 0;
        }

        // A complete local copy takes priority and brings its own saved position; only the local
        // path schedules the first progress threshold here.
        if (loadVideoLocally(currentLecture.getIdLecture())) {
            nextUpdateMillis = getNextUpdateMillis();
        } else {

            if (video.getProviderType() != Definitions.typeVideoProvider.youtubeVideoProvider.getValue()) {
                Uri videoUri = Uri.parse(video.getUrl());

                try {
                    videoLayout.setVideoURI(videoUri);
                    videoLayout.setVideoProgress(currentProgress);
                    nextSRT = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                showLoading(getString(R.string.LOADING), null);
                @SuppressLint("StaticFieldLeak") YouTubeUriExtractor ytEx = new YouTubeUriExtractor(this) {
                    @Override
                    public void onUrisAvailable(String videoId, String videoTitle, SparseArray<YtFile> ytFiles) {
                        hideLoading();
                        // Only the extracted file stored under key 22 is used. If it is missing,
                        // the loading indicator is hidden but no video source is set.
                        if ((ytFiles != null) && (ytFiles.get(22) != null)) {

                            Uri videoUri = Uri.parse(ytFiles.get(22).getUrl());

                            try {
                                videoLayout.setVideoURI(videoUri);
                                videoLayout.setVideoProgress(currentProgress);
                                nextSRT = null;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                ytEx.execute(video.getUrl());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Both references come from getActionBar, so the bar is hidden in landscape and shown
        // otherwise.
        ActionBar ab = getActionBar();
        ActionBar supportAb = getActionBar();

        if (ab != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ab.hide();
            } else {
                ab.show();
            }
        }
        if (supportAb != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                supportAb.hide();
            } else {
                supportAb.show();
            }
        }
    }

    @Override
    protected void setupOrientation() {
        // The screen is locked to landscape only when the landscape_only resource flag is true.
        if (getResources().getBoolean(R.bool.landscape_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void requestData() {
        if (shouldRequestData()) {
            showLoading(getString(R.string.LOADING), null);
            // The reply arrives as GetLectureEvent or GetLectureErrorEvent; the loading indicator
            // stays up until one of the handlers hides it.
            ApiHelper.getLecture(currentLecture.getIdLecture());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetLectureOk(GetLectureEvent event) {
        currentLecture = event.lectureModel;
        updateData(currentLecture);

        //Fill test and time list
        for (LectureSynchroDataModel data : currentLecture.getSynchroDatas()) {
            if (data.getType().equals("test")) {
                testItems.put(data.getTime(), data.getTid());
            }
        }

        // Progress is requested only after the test points are in place; its reply continues the
        // startup chain.
        ApiHelper.getVideoProgress(currentLecture.getIdLecture());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetLectureError(GetLectureErrorEvent error) {
        hideLoading();
        showToast(R.string.error_message_generic);
    }

    @Override
    protected void showData(BaseModel base) {
        super.showData(base);
        LectureModel lecture = (LectureModel) base;
        // This is where both startup paths, with or without captions, finally start playback.
        playVideo(lecture.getVideo());
    }

    private boolean localVideoExists(int idVideo) {
        DownloadedVideo videoFile = AppUtils.getVideoFile(idVideo);
        if (videoFile != null) {
            // A download counts only when it is complete (progress 100) and its file is still on
            // disk.
            if (videoFile.getProgress() == 100) {
                return videoFile.fileExists(this);
            }
        }
        return false;
    }

    /**
     * Load video locally if exists.
     *
     * @return true if video is loaded locally
     */
    private boolean loadVideoLocally(int idVideo) {

        DownloadedVideo videoFile = AppUtils.getVideoFile(idVideo);
        if (videoFile != null) {
            // If reading the saved progress or setting the path throws IOException, the method
            // returns false and playVideo falls back to streaming.
            if (videoFile.getProgress() == 100 && videoFile.fileExists(this)) {
                hideLoading();
                try {
                    this.videoProgress = AppUtils.getVideoProgressData(this, idVideo);
                    currentProgress = videoProgress.getPlayback().getLastPlaybackSecond();
                    videoLayout.setVideoPath(videoFile.getFilePath(this));
                    videoLayout.setVideoProgress(currentProgress);
                    nextSRT = null;
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetVideoProgress(GetVideoProgressOkEvent event) {
        this.videoProgress = event.progress;
        currentProgress = videoProgress.getPlayback().getLastPlaybackSecond();

        // The duration text is accepted either as "HH:mm:ss", parsed in UTC into seconds
        // ("00:02:05" gives 125), or as a plain number of seconds.
        String duration = currentLecture.getVideo().getDuration();
        if (duration.contains(":")) {
            //Video duration
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = sdf.parse(currentLecture.getVideo().getDuration());
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.setTimeInMillis(date.getTime());
                this.videoDuration = Math.round(calendar.getTimeInMillis() / 1000L);
            } catch (ParseException e) {
                e.printStackTrace();
                showError(getString(R.string.error_message_generic));
            }
        } else {
            this.videoDuration = Integer.parseInt(duration);
        }

        List<CloseCaption> ccList = currentLecture.getCloseCaptions();
        // Each caption is downloaded with its language as the download id; onDownloadedFile
        // receives the results. With no captions, the caption button is hidden and playback starts
        // at once.
        if (ccList.size() > 0) {
            DownloadFile[] array = new DownloadFile[ccList.size()];
            for (int i = 0; i < array.length; i++) {
                CloseCaption cc = ccList.get(i);
                array[i] = new DownloadFile(cc.language, cc.cc_url);
            }

            DownloadFileFromURL downloadt = new DownloadFileFromURL(this);
            downloadt.execute(array);
        } else {
            closeCaptionImage.setVisibility(View.GONE);
            hideLoading();
            showData(currentLecture);
        }
    }

    private int getNextUpdateMillis() {

        // The default of 3000 is written back to the field, so it also applies to later calls.
        if (classFrequency <= 0) classFrequency = 3000;

        int i = 0;
        Log.d("DEBUG",  "enter getNextUpdateMillis");
        long progresoMillis = currentProgress * 1000;
        Log.d("DEBUG", "Current progress millis: " + progresoMillis);
        // First multiple of classFrequency past the current position
        for (long j = classFrequency * i; j <= progresoMillis; ) {
            i++;
            j = classFrequency * i;
        }
        Log.d("DEBUG",  "return getNextUpdateMillis");
        return classFrequency * i;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadedFile(FileDownloadOkEvent event) {
        hideLoading();
        // The map is rebuilt from this download batch, and failed downloads are skipped.
        subtitles = new HashMap<>();

        List<String> paths = new ArrayList<>();
        for (DownloadFile downloadFile : event.downloadFileData) {
            if (downloadFile.downloadOk) {
                String language = downloadFile.id;
                String path = downloadFile.downloadedFile.getAbsolutePath();

                paths.add(path);
                SRTInfo srtInfo = SRTReader.read(new File(path));
                subtitles.put(language, srtInfo);
            }
        }

        if (paths.size() == 0) {
            closeCaptionImage.setVisibility(View.GONE);
        } else {
            closeCaptionImage.setVisibility(View.VISIBLE);
            String lang = AppUtils.getSelectedLang(this);
            // An empty saved language means captions are off, though the button stays visible so
            // they can be turned on.
            if (TextUtils.isEmpty(lang)) {
                currentSRT = null;
            } else {
                SRTInfo srtInfo = subtitles.get(lang);
                if (srtInfo != null) {
                    currentSRT = srtInfo;
                } else {
                    // If the saved language has no track in this batch, the first successfully
                    // downloaded file is read again and used.
                    currentSRT = SRTReader.read(new File(paths.get(0)));
                }
            }
        }

        nextSRT = null;
        // Playback starts whether or not any caption downloaded.
        showData(currentLecture);
    }

    private void lookNextSrt() {
        if (currentSRT != null && currentSRT.size() != 0) {
            // Picks the first entry whose start is strictly after the current whole second. If
            // none qualifies, nextSRT keeps its previous value.
            for (SRT srt : currentSRT) {
                Date progressTime = getDate(currentProgress * 1000);

                if (srt.startTime.after(progressTime)) {
                    this.nextSRT = srt;
                    break;
                }
            }
        } else {
            this.nextSRT = null;
        }
    }

    /**
     * Builds a Date offset by millis from the cleared calendar base, so playback positions can be
     * compared with SRT entry times using before and after; 61500 gives 00:01:01,500.
     */
    private Date getDate(int millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss,SSS", Locale.getDefault());
        Calendar calendar = sdf.getCalendar();
        calendar.clear();
        calendar.add(Calendar.MILLISECOND, millis);
        return calendar.getTime();
    }

    /**
     * Joins subtitle lines with newlines: ["Hi", "there"] gives "Hi\nthere". No separator is added
     * while the text built so far is empty, so a leading blank line adds nothing.
     */
    private String getSrtMessage(List<String> text) {
        String textString = "";
        for (String line : text) {
            if (!TextUtils.isEmpty(textString)) {
                textString += "\n";
            }

            textString += line;
        }

        return textString;
    }
}
