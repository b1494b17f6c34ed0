/*
 * Calls the app's public helpers directly and checks what each returns or posts. Calls that answer
 * on the EventBus are observed by registering an Events recorder and waiting until an event of the
 * awaited type shows up. The tests cover API requests against the test server, local progress
 * storage, device data, error models, model parsing, the stored user and logout, writing and
 * reading SRT files, and fixed enum codes. Tests that need a user call signIn first; some stop the
 * server to force the error path.
 */
package tv.classroom.app.capacitacionmovil;

import android.app.Activity;
import android.net.Uri;
import android.widget.ListView;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lms.LmsServer;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiClient;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiEndpoints;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiHelper;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiKeyHelper;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.VideoPlaybackProgress;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.enums.RequirementType;
import tv.classroom.app.capacitacionmovil.modules.dataManager.DataManager;
import tv.classroom.app.capacitacionmovil.modules.dataManager.ModelFactory;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.DegreeModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.LectureModel;
import tv.classroom.app.capacitacionmovil.modules.dataManager.model.downloads.DownloadedCourse;
import tv.classroom.app.capacitacionmovil.modules.dataManager.realmModel.StoreUserModel;
import tv.classroom.app.capacitacionmovil.modules.definitions.Definitions.typeRequestData;
import tv.classroom.app.capacitacionmovil.modules.definitions.Definitions.typeVideoProvider;
import tv.classroom.app.capacitacionmovil.modules.deviceManager.DeviceManager;
import tv.classroom.app.capacitacionmovil.modules.errorManager.ErrorManager;
import tv.classroom.app.capacitacionmovil.modules.errorManager.ErrorModel;
import tv.classroom.app.capacitacionmovil.modules.events.GetRequirementsErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetScormSyllabusInfoOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetVideoProgressOkEvent;
import tv.classroom.app.capacitacionmovil.modules.events.GetVideoclassQuestionsOk;
import tv.classroom.app.capacitacionmovil.modules.events.TextResponseErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.events.TextResponseOkEvent;
import tv.classroom.app.capacitacionmovil.modules.fragments.CoursesFragment;
import tv.classroom.app.capacitacionmovil.modules.helpers.AppUtils;
import tv.classroom.app.capacitacionmovil.modules.helpers.srt.SRT;
import tv.classroom.app.capacitacionmovil.modules.helpers.srt.SRTInfo;
import tv.classroom.app.capacitacionmovil.modules.helpers.srt.SRTReader;
import tv.classroom.app.capacitacionmovil.modules.helpers.srt.SRTTimeFormat;
import tv.classroom.app.capacitacionmovil.modules.helpers.srt.SRTWriter;
import tv.classroom.app.capacitacionmovil.modules.helpers.srt.SRTWriterException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Job 23: the public calls that have no screen of their own, one test per class of calls. */
public class PublicCallsTest extends AppTestCase {

    /** Every event posted on the bus, in order. */
    public static class Events {
        /**
         * A copy-on-write list, because subscribers with the default thread mode run on whichever
         * thread posts, while the test thread reads the list while waitFor polls.
         */
        final List<Object> posted = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(Object event) {
            posted.add(event);
        }

        <T> T first(Class<T> type) {
            // Returns the earliest recorded event of the type, or null if none has arrived yet.
            for (Object event : posted) {
                if (type.isInstance(event)) return type.cast(event);
            }
            return null;
        }
    }

    @Test
    public void apiHelper() throws Exception {
        Activity home = home().get();
        Events events = new Events();
        EventBus.getDefault().register(events);

        // The degree details call switches the home's content to a CoursesFragment, which lists
        // that degree's 3 courses.
        ApiHelper.getDegreeDetails(51);
        waitFor(() -> content(home) instanceof CoursesFragment);
        assertEquals(3, ((ListView) content(home).getView().findViewById(R.id.coursesListView)).getAdapter().getCount());

        // The lecture is fetched synchronously through the API interface, so its synchro data can
        // feed the questions call below.
        LectureModel lecture = ApiClient.getClient().create(ApiEndpoints.class).getLecture(301, 11).execute().body();
        ApiHelper.getVideoclassQuestions(lecture.getSynchroDatas());
        ApiHelper.getScormSyllabusInfo(101);
        ApiHelper.getVideoProgress(301);
        // The three calls answer in the background, so the wait lasts until all three events have
        // been posted.
        waitFor(() -> events.first(GetVideoclassQuestionsOk.class) != null
                && events.first(GetScormSyllabusInfoOkEvent.class) != null
                && events.first(GetVideoProgressOkEvent.class) != null);
        // Questions are grouped by the second of their marker; the item at second 5 is test item
        // 4021.
        assertEquals(4021, events.first(GetVideoclassQuestionsOk.class).testItems.get(5).get(0).getId());
        assertEquals(601, events.first(GetScormSyllabusInfoOkEvent.class).scormSyllabus.scorm.id);
        assertEquals(301, events.first(GetVideoProgressOkEvent.class).progress.getLectureId());
        // The synced call returns the PDF's URL directly instead of posting an event.
        assertEquals(server.fileUrl("guide.pdf"), ApiHelper.getTextPdfSynced(502));
    }

    @Test
    public void appUtils() {
        VideoPlaybackProgress first = new VideoPlaybackProgress();
        first.setLectureId(301);
        first.lastPlaybackSecond(4);
        VideoPlaybackProgress later = new VideoPlaybackProgress();
        later.setLectureId(301);
        later.lastPlaybackSecond(7);
        VideoPlaybackProgress other = new VideoPlaybackProgress();
        other.setLectureId(302);
        AppUtils.upsertVideoProgressData(app, first);
        AppUtils.upsertVideoProgressData(app, other);
        // A second upsert for lecture 301 replaces the first one, leaving two entries, and 301 now
        // holds second 7.
        AppUtils.upsertVideoProgressData(app, later);
        assertEquals(2, AppUtils.getVideoProgressDataList(app).size());
        assertEquals(7, AppUtils.getVideoProgressData(app, 301).getPlayback().getLastPlaybackSecond());
        AppUtils.removeVideoProgressData(app, 301);
        assertEquals(302, AppUtils.getVideoProgressDataList(app).get(0).getLectureId());
        // Asking for a removed lecture returns an entry with second 0, not null.
        assertEquals(0, AppUtils.getVideoProgressData(app, 301).getPlayback().getLastPlaybackSecond());

        String temp = AppUtils.getTempFolderPath(app);
        assertTrue(new File(temp).isDirectory());
        assertEquals(app.getApplicationInfo().dataDir + "/temp/", temp);
        // A URI with no extension takes one from the MIME type, so report becomes report.pdf.
        assertEquals("report.pdf", AppUtils.getFileNameFromURI(app, Uri.parse("file:///sdcard/docs/report"), "application/pdf"));
        assertEquals("gz", AppUtils.getFileExtension("/sdcard/a.tar.gz"));
        // Only the last path segment counts: a.tar.gz gives gz, and the dot in the folder v1.2
        // gives no extension for readme.
        assertEquals("", AppUtils.getFileExtension("/sdcard/v1.2/readme"));
    }

    @Test
    public void deviceManager() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Acme X1");
        // A model that already starts with the manufacturer is kept as it is; otherwise the
        // manufacturer is put in front, so X1 also becomes Acme X1.
        assertEquals("Acme X1", DeviceManager.obtainHardwareModel(app));
        ShadowBuild.setModel("X1");
        assertEquals("Acme X1", DeviceManager.obtainHardwareModel(app));
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-small-port-mdpi");
        // The mdpi qualifier makes pixels equal dp, so the resolution reads 360x640.
        assertEquals("360x640", DeviceManager.obtainResolution(app));
        assertTrue(DeviceManager.isSmallResolution(app));
        assertTrue(DeviceManager.isNormalOrSmallResolution(app));
        RuntimeEnvironment.setQualifiers("xlarge");
        assertFalse(DeviceManager.isNormalOrSmallResolution(app));
        String data = new Gson().toJson(DeviceManager.obtainDeviceData(app));
        assertTrue(data, data.contains("\"osName\":\"Android\""));
    }

    @Test
    public void errorManager() {
        // A plain message is kept as the error text, and the error is marked to be shown.
        ErrorModel error = new ErrorManager().errorResponse(app, "Sin conexión", typeRequestData.degreesRequest);
        assertEquals("Sin conexión", error.errorText);
        assertTrue(error.showError);
        ErrorModel fromJson = new ErrorManager().errorResponse(app, new JSONObject(), typeRequestData.coursesRequest);
        // A JSON reply with no message still gives an error to show, but with null text.
        assertNull(fromJson.errorText);
        assertTrue(fromJson.showError);
        // Without a context no error model is built at all.
        assertNull(new ErrorManager().errorResponse(null, new JSONObject(), typeRequestData.coursesRequest));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void modelFactory() throws Exception {
        ModelFactory factory = new ModelFactory();
        // Courses nested inside a degree's JSON become course models on that degree.
        List<DegreeModel> degrees = (List<DegreeModel>) factory.makeModelWithData(
                new JSONArray("[{\"id\":51,\"title\":\"Programa\",\"courses\":[{\"id\":101}]}]"), typeRequestData.degreesRequest);
        assertEquals(101, degrees.get(0).getCourses().get(0).getIdCourse());
        LectureModel lecture = (LectureModel) factory.makeModelWithData(
                new JSONObject("{\"id\":301,\"synchroDatas\":[{\"type\":\"test\",\"time\":5,\"tid\":402}]}"), typeRequestData.lectureRequest);
        assertEquals(402, lecture.getSynchroDatas().get(0).getTid());
        // Raw String data is not parsed, and the factory returns null.
        assertNull(factory.makeModelWithData("[{\"id\":101}]", typeRequestData.coursesRequest));
    }

    @Test
    public void dataManager() {
        signIn(ANA, ANA_PASSWORD);
        DataManager data = DataManager.currentDataManager();
        assertEquals(11, data.getById(StoreUserModel.class, 11).id);
        // The stored API key must equal the one the test server computes for the same user.
        assertEquals(LmsServer.apiKey(ANA), ApiKeyHelper.currentManager().getAPIHashKey());

        data.insertOrUpdate(new DownloadedCourse(101, "Seguridad básica", null));
        // Logout clears more than the user: the downloaded course record inserted just before is
        // also gone.
        data.logout();
        assertFalse(data.isUserLogued());
        assertNull(data.getById(StoreUserModel.class, 11));
        assertNull(data.getById(DownloadedCourse.class, 101));
    }

    @Test
    public void srtWrittenThenReadBack() throws Exception {
        SRTInfo cues = new SRTInfo();
        SRT second = new SRT(2, SRTTimeFormat.parse("00:00:05,000"), SRTTimeFormat.parse("00:00:07,250"));
        second.text.add("Use siempre casco.");
        SRT first = new SRT(1, SRTTimeFormat.parse("00:00:01,500"), SRTTimeFormat.parse("00:00:04,000"));
        first.text.add("Bienvenidos");
        first.text.add("al curso.");
        cues.add(second);
        // The cues are added out of order; reading back by number shows that each cue keeps its
        // own number, times and lines.
        cues.add(first);
        File file = new File(app.getCacheDir(), "captions.srt");
        SRTWriter.write(file, cues);

        SRTInfo read = SRTReader.read(file);
        assertEquals(2, read.size());
        for (SRT cue : cues) {
            SRT back = read.get(cue.number);
            assertEquals(cue.number, back.number);
            assertEquals(cue.startTime, back.startTime);
            assertEquals(cue.endTime, back.endTime);
            assertEquals(cue.text, back.text);
        }
        try {
            // A folder can't be opened for writing, and the writer reports this as
            // SRTWriterException.
            SRTWriter.write(app.getCacheDir(), cues);
            fail("a folder can't be written as subtitles");
        } catch (SRTWriterException expected) {
        }
    }

    @Test
    public void definitionsKeepTheirCodes() {
        // These enum values are fixed numbers; both checks pin the code 6.
        assertEquals(6, typeVideoProvider.ctvVideoProvider.getValue());
        assertEquals(6, typeRequestData.syllabusRequest.getValue());
    }

    @Test
    public void requirementsFailureIsReportedAsSuch() {
        signIn(ANA, ANA_PASSWORD);
        Events events = new Events();
        EventBus.getDefault().register(events);
        // With the server stopped, the requirements call fails, and the test passes once the error
        // event appears.
        server.stop();
        ApiHelper.getRequirements(RequirementType.test, 1002);
        waitFor(() -> events.first(GetRequirementsErrorEvent.class) != null);
    }

    @Test
    public void textWithoutLinkIsRefused() {
        signIn(ANA, ANA_PASSWORD);
        Events events = new Events();
        EventBus.getDefault().register(events);
        // Text 505 holds the word data, but in a class and not as a data attribute.
        ApiHelper.getTextPdf(505);
        waitFor(() -> events.first(TextResponseErrorEvent.class) != null);
        // No success event may come from the same call, and text 501's synced call yields null.
        assertNull(events.first(TextResponseOkEvent.class));
        assertNull(ApiHelper.getTextPdfSynced(501));
    }
}
