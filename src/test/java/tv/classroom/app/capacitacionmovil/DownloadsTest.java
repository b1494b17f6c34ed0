/*
 * Tests downloads started from a course syllabus and from the downloaded-courses section, and the
 * AppUtils store of downloaded courses, items, videos and PDFs. A download button stores the item
 * and starts a service. The test takes that service intent and hands it to run, then compares the
 * saved files byte for byte with what LmsServer serves. Progress events reach a Progress recorder
 * through EventBus. Tests that open saved downloads first seed the store with Realm objects, then
 * open the home.
 */
package tv.classroom.app.capacitacionmovil;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import tv.classroom.app.capacitacionmovil.modules.activities.InitActivity;
import tv.classroom.app.capacitacionmovil.modules.activities.PdfViewerActivity;
import tv.classroom.app.capacitacionmovil.modules.activities.SyllabusDetailActivity;
import tv.classroom.app.capacitacionmovil.modules.dataManager.DataManager;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.LectureModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedCourse;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedPdf;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedSyllabus;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedVideo;
import tv.classroom.app.capacitacionmovil.modules.events.VideoDownloadEvent;
import tv.classroom.app.capacitacionmovil.modules.fragments.DownloadCoursesFragment;
import tv.classroom.app.capacitacionmovil.modules.helpers.AppUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15 (downloads) and the downloaded-records store it rests on. */
public class DownloadsTest extends SyllabusItemTestCase {

    /** Records the progress each VideoDownloadEvent carries when it is posted. */
    public static class Progress {
        /**
         * Filled on whatever thread posts the event, since the subscription sets no thread mode;
         * it is read only after run returns.
         */
        final List<Integer> values = new ArrayList<>();

        @Subscribe
        public void on(VideoDownloadEvent event) {
            values.add(event.video.getProgress());
        }
    }

    @Test
    public void lectureAndPdfDownloadedFromSyllabus() throws Exception {
        ListView list = openSyllabus();
        shownRow(list, 0).findViewById(R.id.syllabus_button).performClick();
        // The toast appears before any transfer: the click only stores the item and starts the
        // service.
        assertEquals(app.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());
        // Each service intent is taken right after its own click, so the lecture and PDF intents
        // stay apart in the order they were started.
        Intent lecture = shadowOf(app).getNextStartedService();
        View pdfRow = shownRow(list, 3);
        assertEquals("Guía de seguridad", text(pdfRow, R.id.syllabusTitle));
        pdfRow.findViewById(R.id.syllabus_button).performClick();
        Intent pdf = shadowOf(app).getNextStartedService();
        // Both clicks have already added their items to stored course 101 before anything is
        // fetched.
        assertEquals(2, AppUtils.getDownloadedCourse(101).getSyllabusList().size());

        Progress progress = new Progress();
        // Registered only around the run calls, so just the transfer's events are recorded.
        // Teardown drops this subscriber along with the bus.
        EventBus.getDefault().register(progress);
        run(lecture);
        run(pdf);

        DownloadedVideo video = DataManager.currentDataManager().getById(DownloadedVideo.class, 301);
        assertEquals(100, video.getProgress());
        // The last event posted must carry 100, so a final event is sent on completion, not only
        // intermediate steps.
        assertEquals(100, (int) progress.values.get(progress.values.size() - 1));
        assertArrayEquals(served("lecture.mp4"), read(video.getFilePath(app)));
        DownloadedPdf guide = DataManager.currentDataManager().getById(DownloadedPdf.class, 502);
        assertEquals(100, guide.getProgress());
        assertArrayEquals(served("guide.pdf"), read(guide.getFilePath(app)));
        // Lets the list's posted refresh run before the row is read again. Once the download is
        // complete, both the button and the progress ring are gone.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, shownRow(list, 0).findViewById(R.id.syllabus_button).getVisibility());
        assertEquals(View.GONE, shownRow(list, 0).findViewById(R.id.donut_progress).getVisibility());
    }

    @Test
    public void failedLectureDownloadShowsError() throws Exception {
        ListView list = openSyllabus();
        shownRow(list, 0).findViewById(R.id.syllabus_button).performClick();
        Intent lecture = shadowOf(app).getNextStartedService();
        // Stopping the server before the transfer makes the fetch fail. That must show the generic
        // error alert and leave the video's progress at 0.
        server.stop();
        run(lecture);
        assertEquals(app.getString(R.string.error_message_generic), dialogMessage());
        assertEquals(0, AppUtils.getVideoFile(301).getProgress());
    }

    @Test
    public void downloadedLectureDownloadedAgainAndPlayed() throws Exception {
        RecyclerView items = openDownloadedCourse();
        View lectureRow = items.findViewHolderForAdapterPosition(0).itemView;
        lectureRow.findViewById(R.id.syllabus_button).performClick();
        run(shadowOf(app).getNextStartedService());

        DownloadedVideo video = AppUtils.getVideoFile(301);
        assertEquals(100, video.getProgress());
        // The stored URL now points at the file the server serves, no longer the expired link the
        // record was seeded with.
        assertEquals(server.fileUrl("lecture.mp4"), video.getUrl());
        assertArrayEquals(served("lecture.mp4"), read(video.getFilePath(app)));

        lectureRow.performClick();
        Intent play = nextStarted();
        assertStarted(play, SyllabusDetailActivity.class);
        assertEquals(301, ((LectureModel) play.getSerializableExtra("extra_lecture")).getIdLecture());
        Activity player = Robolectric.buildActivity(SyllabusDetailActivity.class, play).setup().get();
        // The VideoView is the first child of the videoview container. Its path must be the local
        // file, so playback uses the download.
        VideoView view = (VideoView) ((android.view.ViewGroup) player.findViewById(R.id.videoview)).getChildAt(0);
        assertEquals(video.getFilePath(app), shadowOf(view).getVideoPath());
    }

    @Test
    public void downloadedPdfOpenedDownloadedAgainAndDeleted() throws Exception {
        RecyclerView items = openDownloadedCourse();
        View pdfRow = items.findViewHolderForAdapterPosition(1).itemView;
        // The PDF has no file yet, so the first row click starts a download; the second click,
        // with the file present, opens the viewer.
        pdfRow.performClick();
        run(shadowOf(app).getNextStartedService());
        DownloadedPdf pdf = AppUtils.getDownloadedPdf(502);
        assertEquals(100, pdf.getProgress());
        File file = new File(pdf.getFilePath(app));
        assertArrayEquals(served("guide.pdf"), read(file.getPath()));

        pdfRow.performClick();
        Intent open = nextStarted();
        assertStarted(open, PdfViewerActivity.class);
        assertEquals(file.getPath(), open.getStringExtra("extra_url"));

        // Deleting the file makes the next button press fetch it again into the same path.
        assertTrue(file.delete());
        pdfRow.findViewById(R.id.syllabus_button).performClick();
        run(shadowOf(app).getNextStartedService());
        assertArrayEquals(served("guide.pdf"), read(file.getPath()));

        // With the file present, the button asks before deleting. Confirming removes the file, the
        // PDF record, item 1004 and its row, leaving one item in the list and in course 101.
        pdfRow.findViewById(R.id.syllabus_button).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(file.exists());
        assertNull(AppUtils.getDownloadedPdf(502));
        assertNull(AppUtils.getDownloadedSyllabus(1004));
        assertEquals(1, items.getAdapter().getItemCount());
        assertEquals(1, AppUtils.getDownloadedCourse(101).getSyllabusList().size());
    }

    @Test
    public void downloadedRecordsStore() {
        DownloadedCourse course = new DownloadedCourse(101, "Seguridad básica", null);
        DownloadedSyllabus lecture = new DownloadedSyllabus(101, 1001, 1, "Clase");
        lecture.setVideo(new DownloadedVideo("Clase", null, 301, "a"));
        lecture.setPdf(new DownloadedPdf("Apunte", 502, ""));
        DownloadedSyllabus other = new DownloadedSyllabus(101, 1011, 2, "Otra");
        other.setVideo(new DownloadedVideo("Otra", null, 302, "b"));
        other.setPdf(new DownloadedPdf("Guía", 505, ""));
        // Each item is added to the course within the default Realm before the whole course is
        // saved through AppUtils.
        course.addDownloadedSyllabus(Realm.getDefaultInstance(), lecture);
        course.addDownloadedSyllabus(Realm.getDefaultInstance(), other);
        AppUtils.addUpdateDownloadedCourse(course);

        AppUtils.updateVideoProgress(301, 40);
        AppUtils.updateVideoUrl(301, "c");
        // Updating an id with no record must not create one; the lookup below stays null.
        AppUtils.updateVideoProgress(999, 40);
        assertEquals(40, AppUtils.getVideoFile(301).getProgress());
        assertEquals("c", AppUtils.getVideoFile(301).getUrl());
        assertNull(AppUtils.getVideoFile(999));

        // Removing item 1001 also removes its video 301 and PDF 502, leaving course 101 with only
        // item 1011.
        AppUtils.removeDownloadedSyllabus(1001);
        assertNull(AppUtils.getDownloadedSyllabus(1001));
        assertNull(AppUtils.getVideoFile(301));
        assertNull(AppUtils.getDownloadedPdf(502));
        assertEquals(1, AppUtils.getDownloadedCourse(101).getSyllabusList().size());

        // Only video records go: PDF 505, item 1011 and the course all remain afterwards.
        AppUtils.removeAllDownloadedFiles();
        assertNull(AppUtils.getVideoFile(302));
        assertNotNull(AppUtils.getDownloadedPdf(505));
        assertNotNull(AppUtils.getDownloadedSyllabus(1011));
        assertEquals(1, AppUtils.getDownloadedCourses().size());
    }

    /** Course 101's syllabus screen with its five items shown. */
    private ListView openSyllabus() {
        signIn(ANA, ANA_PASSWORD);
        ListView list = openSyllabus(101);
        // Course 101's syllabus has five items; the tests use row 0 as the lecture and row 3 as
        // the PDF.
        waitFor(() -> list.getAdapter().getCount() == 5);
        return list;
    }

    /**
     * Kept in a field so the recreation test can reuse this controller after openDownloadedCourse.
     */
    private ActivityController<InitActivity> home;

    /**
     * Drawer section 2 of the home, then course 101, which holds lecture 301 saved with a link that
     * has since expired and PDF 502 not yet fetched.
     */
    private RecyclerView openDownloadedCourse() {
        DownloadedCourse course = new DownloadedCourse(101, "Seguridad básica", server.fileUrl("course.png"));
        DownloadedSyllabus lecture = new DownloadedSyllabus(101, 1001, 1, "Introducción a la seguridad");
        lecture.setVideo(new DownloadedVideo("Introducción a la seguridad", server.fileUrl("thumb.png"), 301,
                server.fileUrl("expired.mp4")));
        DownloadedSyllabus text = new DownloadedSyllabus(101, 1004, 4, "Guía de seguridad");
        text.setPdf(new DownloadedPdf("Guía de seguridad", 502, ""));
        course.addDownloadedSyllabus(Realm.getDefaultInstance(), lecture);
        course.addDownloadedSyllabus(Realm.getDefaultInstance(), text);
        AppUtils.addUpdateDownloadedCourse(course);

        home = home();
        // Drawer position 2 opens the downloaded-courses fragment. Idling lets its fragment
        // transaction and the list fill run.
        click(home.get().findViewById(R.id.navigation_drawer_list), 2);
        ShadowLooper.idleMainLooper();
        ListView courses = ((DownloadCoursesFragment) content(home.get())).getView().findViewById(R.id.coursesListView);
        // Only the seeded course is listed. Clicking it replaces the content with a recycler of
        // its two items.
        assertEquals(1, courses.getAdapter().getCount());
        click(courses, 0);
        ShadowLooper.idleMainLooper();
        return downloadedItems(2);
    }

    private RecyclerView downloadedItems(int count) {
        RecyclerView items = content(home.get()).getView().findViewById(R.id.downloads_recycler);
        assertEquals(count, items.getAdapter().getItemCount());
        return items;
    }

    @Test
    public void downloadedCourseKeepsItsItemsWhenTheScreenIsRecreated() {
        openDownloadedCourse();
        // Recreation rebuilds the activity and its fragments, and the recycler must still show
        // both items afterwards.
        home.recreate();
        ShadowLooper.idleMainLooper();
        downloadedItems(2);
    }

    /** The row as the list shows it, once posted list work has run. */
    private static View shownRow(ListView list, int position) {
        ShadowLooper.idleMainLooper();
        // getChildAt counts from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition. A row scrolled off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static byte[] read(String path) throws IOException {
        return java.nio.file.Files.readAllBytes(new File(path).toPath());
    }
}
