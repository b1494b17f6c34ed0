/*
 * Drives the lecture player against a 10-second test video. The video view's shadow is used to
 * report the video as prepared, to move the playback position, and to advance the main looper so
 * the player's periodic tick runs. Each playTo is followed by checks on the subtitle text, the
 * quiz launch, the locally kept playback second and the progress the server saved. One group of
 * tests uses downloadWithSavedSecond to download lecture 301 and seed a local position before
 * launching the player offline or from a deleted file. The last test reads SRT files directly,
 * including one with a byte-order mark, CRLF line ends, a broken block and extra text after the
 * times.
 */
package tv.classroom.app.capacitacionmovil;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import tv.classroom.app.capacitacionmovil.modules.activities.SyllabusDetailActivity;
import tv.classroom.app.capacitacionmovil.modules.activities.TestActivity;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.VideoPlaybackProgress;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedVideo;
import tv.classroom.app.capacitacionmovil.modules.helpers.AppUtils;
import tv.classroom.app.capacitacionmovil.modules.helpers.srt.SRT;
import tv.classroom.app.capacitacionmovil.modules.helpers.srt.SRTInfo;
import tv.classroom.app.capacitacionmovil.modules.helpers.srt.SRTReader;
import tv.classroom.app.capacitacionmovil.modules.helpers.srt.SRTTimeFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10, the lecture player, and the rules it rests on: SRT reading, the next progress update. */
public class LecturePlayerTest extends SyllabusItemTestCase {

    /**
     * The player screen of the current test; it is set by launchPlayer and used by the helpers
     * that read its views.
     */
    private ActivityController<SyllabusDetailActivity> player;
    /**
     * The VideoView inside the player; the helpers reach its Robolectric shadow through this
     * field.
     */
    private VideoView video;

    private void launchPlayer(Intent intent) {
        player = launch(SyllabusDetailActivity.class, intent);
        // The player places its VideoView as the first child of the R.id.videoview container, so
        // the test takes child 0 instead of looking it up by id.
        video = (VideoView) ((ViewGroup) player.get().findViewById(R.id.videoview)).getChildAt(0);
    }

    private ShadowVideoView videoShadow() {
        return shadowOf(video);
    }

    /** The player reports the video ready (10 s long); it then plays on its own. */
    private void prepare() {
        videoShadow().setDuration(10000);
        // The listener is called with a null MediaPlayer, so the player's prepared handling must
        // not depend on that argument.
        videoShadow().getOnPreparedListener().onPrepared(null);
    }

    /** Playback reaches the given position and the player's next progress tick (every 500 ms) runs. */
    private void playTo(int millis) {
        video.seekTo(millis);
        // Advancing the main looper by 500 ms runs at most one pending progress tick, which then
        // sees the position that was just seeked to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private String subtitle() {
        return text(player.get(), R.id.subtitle_text);
    }

    private int localSecond() {
        // Reads the second kept in the app's local progress data for lecture 301, not the server's
        // copy.
        return AppUtils.getVideoProgressData(app, 301).getPlayback().getLastPlaybackSecond();
    }

    @Test
    public void lecturePlaysFromSavedPositionWithSubtitlesProgressAndQuiz() {
        signIn(ANA, ANA_PASSWORD);
        synchronized (server.state) {
            // Seeds the server with saved progress for user 11 on lecture 301: 20 percent at
            // second 2. The player must resume from this.
            server.state.lectureProgress.computeIfAbsent(11, k -> new HashMap<>()).put(301, new JsonParser().parse(
                    "{\"playback\":{\"progressPercent\":20,\"lastPlaybackSecond\":2,\"progressHistory\":[]},"
                            + "\"synchroData\":{\"concepts\":[],\"tests\":[]}}").getAsJsonObject());
        }
        Intent intent = openItem(101, 0);
        assertStarted(intent, SyllabusDetailActivity.class);
        launchPlayer(intent);

        waitFor(() -> videoShadow().getVideoURIString() != null);
        assertEquals(server.fileUrl("lecture.mp4"), videoShadow().getVideoURIString());
        // The saved second 2 becomes a start position of 2000 ms before the video is even
        // prepared.
        assertEquals(2000, video.getCurrentPosition());
        assertEquals(View.VISIBLE, player.get().findViewById(R.id.close_caption_image).getVisibility());

        prepare();
        playTo(2000);
        // At 2000 ms no cue is showing; in the English file the second cue runs from 3.5 s to 7 s,
        // and 4000 ms falls inside it.
        assertEquals("", subtitle());
        playTo(4000);
        assertEquals("En el segundo cinco aparece una breve pregunta.", subtitle());
        // Each tick sends progress in the background, so the test waits until the server holds
        // second 4 for the 4000 ms position.
        waitFor(() -> savedPlayback(11, 301).get("lastPlaybackSecond").getAsInt() == 4);

        player.get().findViewById(R.id.close_caption_image).performClick();
        ListView menu = listIn(shadowOf(app).getLatestPopupWindow().getContentView());
        assertEquals(3, menu.getAdapter().getCount());
        // The caption menu holds three entries, and choosing the first switches the stored
        // language to en. The later subtitle then comes from the English file.
        menu.performItemClick(null, 0, 0); // Inglés
        assertEquals("en", AppUtils.getSelectedLang(app));

        playTo(5000);
        // Reaching 5000 ms hits the lecture's test marker. The player starts TestActivity for test
        // 402 and tells it to skip the results screen.
        Intent quiz = nextStarted();
        assertStarted(quiz, TestActivity.class);
        assertEquals(402, quiz.getSerializableExtra("extra_test_id"));
        assertEquals(true, quiz.getBooleanExtra("extra_skip_results", false));

        playTo(8000);
        assertEquals("Thanks for watching.", subtitle());

        player.pause().stop();
        waitFor(() -> savedPlayback(11, 301).get("lastPlaybackSecond").getAsInt() == 8);
        // Stopping the player at 8000 ms saves second 8. The percent is 8 of the 10 s duration,
        // which gives 80.
        assertEquals(80, savedPlayback(11, 301).get("progressPercent").getAsDouble(), 0.01);
    }

    /** Downloads lecture 301 from the syllabus, saves a position locally and returns the player's intent. */
    private Intent downloadWithSavedSecond(int second) {
        signIn(ANA, ANA_PASSWORD);
        ListView list = openSyllabus(101);
        row(list, 0).findViewById(R.id.syllabus_button).performClick();
        // Tapping the row's download button starts a service, and the test reads that service's
        // intent.
        Intent download = shadowOf(app).getNextStartedService();
        // Running the intent performs the download itself; the wait then polls until the stored
        // video file for 301 reports 100 percent.
        run(download);
        waitFor(() -> AppUtils.getVideoFile(301) != null && AppUtils.getVideoFile(301).getProgress() == 100);
        VideoPlaybackProgress seen = AppUtils.getVideoProgressData(app, 301);
        seen.getPlayback().setLastPlaybackSecond(second);
        // The local progress is overwritten after the download, so the player reads the chosen
        // second from local data.
        AppUtils.upsertVideoProgressData(app, seen);
        // Tapping the row itself, not its button, starts the player, and its intent is what the
        // caller gets back.
        click(list, 0);
        return nextStarted();
    }

    @Test
    public void downloadedLecturePlaysOffline() throws Exception {
        Intent intent = downloadWithSavedSecond(3);

        // The server is stopped before launch, so the player can only succeed by using the
        // downloaded file.
        server.stop();
        launchPlayer(intent);
        DownloadedVideo file = AppUtils.getVideoFile(301);
        assertEquals(file.getFilePath(app), videoShadow().getVideoPath());
        // A local file is set as a path, and no URI is set, which shows that no streaming was
        // attempted.
        assertNull(videoShadow().getVideoURIString());
        assertEquals(3000, video.getCurrentPosition());
        // The stored file must match the bytes the server serves for the lecture exactly.
        assertTrue(Arrays.equals(served("lecture.mp4"), Files.readAllBytes(new File(file.getFilePath(app)).toPath())));

        prepare();
        playTo(6000);
        // Offline, the 6000 ms tick still updates the local second to 6 even though the server
        // cannot be reached.
        assertEquals(6, localSecond());
    }

    @Test
    public void downloadedLectureSavedAtItsEndStartsOver() {
        launchPlayer(downloadWithSavedSecond(10));
        // The saved second 10 equals the 10 s duration, so the position starts at the very end.
        assertEquals(10000, video.getCurrentPosition());
        prepare();
        // Once prepared, a position at the end is reset to 0, so the lecture plays from the start.
        assertEquals(0, video.getCurrentPosition());
    }

    @Test
    public void downloadedLectureWithoutItsFileIsStreamed() {
        Intent intent = downloadWithSavedSecond(3);
        // With the file deleted, the download record remains but the path leads nowhere, so the
        // player must fall back to the server URL.
        assertTrue(new File(AppUtils.getVideoFile(301).getFilePath(app)).delete());
        launchPlayer(intent);
        waitFor(() -> videoShadow().getVideoURIString() != null);
        assertEquals(server.fileUrl("lecture.mp4"), videoShadow().getVideoURIString());
        assertNull(videoShadow().getVideoPath());
    }

    @Test
    public void youtubeLectureIsResolvedThroughTheExtractor() {
        signIn(LUIS, LUIS_PASSWORD);
        // Luis's syllabus 121 holds a lecture hosted on YouTube, and the test server's extractor
        // resolves it to the same served mp4.
        launchPlayer(openItem(121, 0));
        waitFor(() -> videoShadow().getVideoURIString() != null);
        assertEquals(server.fileUrl("lecture.mp4"), videoShadow().getVideoURIString());
        // This lecture has no captions, so the caption button is hidden.
        assertEquals(View.GONE, player.get().findViewById(R.id.close_caption_image).getVisibility());
    }

    /** No class frequency given: 3000 ms steps, each update due at the first step past the position. */
    @Test
    public void progressIsPushedAtEachClassFrequencyStep() {
        signIn(ANA, ANA_PASSWORD);
        Intent intent = openItem(101, 0);
        // Removing the class-frequency extra makes the player fall back to its default step.
        intent.removeExtra(SyllabusDetailActivity.EXTRA_CLASS_FREQUENCY);
        launchPlayer(intent);
        waitFor(() -> videoShadow().getVideoURIString() != null);
        prepare();

        // Pairs are a position in ms and the expected local second. For example, 5900 ms has not
        // yet reached the 6000 ms step, so the second stays at 3; at exactly 6000 it becomes 6.
        int[][] ticks = {{0, 0}, {2500, 0}, {3000, 3}, {4000, 3}, {5900, 3}, {6000, 6}};
        for (int[] tick : ticks) {
            playTo(tick[0]);
            assertEquals("at " + tick[0] + " ms", tick[1], localSecond());
        }
    }

    @Test
    public void srtReaderReadsCuesTimesAndLines() throws Exception {
        File captions = new File(app.getCacheDir(), "captions_en.srt");
        // Writes the served English captions to a cache file so the reader can parse a real file.
        Files.write(captions.toPath(), served("captions_en.srt"));
        SRTInfo info = SRTReader.read(captions);
        assertEquals(3, info.size());
        // info.get takes the cue number, not a zero-based index; cue 2 runs from 3.5 s to 7 s.
        SRT second = info.get(2);
        assertEquals(SRTTimeFormat.parse("00:00:03,500"), second.startTime);
        assertEquals(SRTTimeFormat.parse("00:00:07,000"), second.endTime);
        assertEquals(Arrays.asList("A short quiz comes up at second five."), second.text);

        File own = new File(app.getCacheDir(), "own.srt");
        // The file starts with a byte-order mark, uses CRLF line ends, and has a middle block with
        // a non-numeric index and no valid times. The last cue carries extra text after its end
        // time.
        Files.write(own.toPath(), ("\uFEFF1\r\n00:00:01,000 --> 00:00:02,500\r\nFirst line\r\nsecond line\r\n\r\n"
                + "x\r\nnot a time\r\nlost\r\n\r\n"
                + "3\r\n00:01:04,250 --> 00:01:05,000 X1:10 X2:20\r\nLast\r\n").getBytes("UTF-8"));
        info = SRTReader.read(own);
        // The broken block is dropped while the others keep their own numbers 1 and 3. The
        // byte-order mark does not stop cue 1 from being read, and the extra text does not stop
        // cue 3's end time from being read.
        assertEquals(2, info.size());
        assertEquals(Arrays.asList("First line", "second line"), info.get(1).text);
        assertEquals(3, info.get(3).number);
        assertEquals(SRTTimeFormat.parse("00:01:05,000"), info.get(3).endTime);
        // Start times are compared as ms past the parsed zero time: 1 min plus 4.25 s is 60000 +
        // 4250 = 64250.
        assertEquals(64250, info.get(3).startTime.getTime() - SRTTimeFormat.parse("00:00:00,000").getTime());
    }

    private static ListView listIn(View view) {
        // Searches depth first and returns the first ListView found. A view that is not a
        // ViewGroup and not a ListView gives null.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }
}
