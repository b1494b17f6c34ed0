/*
 * Exercises push handling, the periodic sync job and the two ways a session ends, all against the
 * shared server state. Push tests call FirebaseService directly and read the result from the
 * notification manager or from server.state.pushTokens. The sync test inspects the scheduled job
 * request, stores progress locally and then runs the job on the test thread. The session tests
 * invalidate the key or post an SSL error and expect the login screen with the user signed out.
 * Reads of server.state are synchronized and polled with waitFor because the app's requests
 * complete asynchronously.
 */
package tv.classroom.app.capacitacionmovil;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import tv.classroom.app.capacitacionmovil.modules.FirebaseService;
import tv.classroom.app.capacitacionmovil.modules.activities.InitActivity;
import tv.classroom.app.capacitacionmovil.modules.activities.LoginActivity;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.VideoPlaybackProgress;
import tv.classroom.app.capacitacionmovil.modules.dataManager.DataManager;
import tv.classroom.app.capacitacionmovil.modules.events.SSLErrorEvent;
import tv.classroom.app.capacitacionmovil.modules.helpers.AppUtils;
import tv.classroom.app.capacitacionmovil.modules.jobs.SyncJob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20 (push notifications), 21 (background sync) and 22 (session end). */
public class PushSyncAndSessionTest extends AppTestCase {

    @Test
    public void notificationPayloadShowsNotification() {
        Bundle payload = new Bundle();
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.notification.title", "Nuevo curso");
        payload.putString("gcm.notification.body", "Ya puedes empezar Seguridad básica");
        // The service is created through Robolectric so its lifecycle has already run when
        // onMessageReceived gets the message built from the Bundle.
        Robolectric.setupService(FirebaseService.class).onMessageReceived(new RemoteMessage(payload));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id the service posts under; if nothing was posted,
        // shown is null and the next line fails with a NullPointerException instead of a clear
        // assertion.
        Notification shown = shadowOf(manager).getNotification(FirebaseService.NOTIF_ID);
        assertEquals("Nuevo curso", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ya puedes empezar Seguridad básica", shown.extras.getString(Notification.EXTRA_TEXT));
        // The channel is checked too, because on Android 8 and later a notification without a
        // valid channel is not shown.
        assertEquals(FirebaseService.NOTIF_CHANNEL_ID, shown.getChannelId());
    }

    @Test
    public void newTokenIsSentToServer() {
        // Signing in first lets the token be tied to a user; the server keeps pushTokens by user
        // id, 11 for this account.
        signIn(ANA, ANA_PASSWORD);
        Robolectric.setupService(FirebaseService.class).onNewToken("token-ana-1");

        // The token is sent asynchronously, so the test polls until the server map holds it.
        waitFor(() -> {
            synchronized (server.state) {
                return "token-ana-1".equals(server.state.pushTokens.get(11));
            }
        });
    }

    @Test
    public void syncJobIsScheduledAndResendsStoredProgress() {
        // The test makes no scheduling call of its own, so exactly one request under the tag must
        // already be registered when it starts.
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag(SyncJob.TAG);
        assertEquals(1, requests.size());
        JobRequest request = requests.iterator().next();
        assertTrue(request.isPeriodic());
        // Fifteen minutes is also the shortest interval android-job accepts for a periodic job.
        assertEquals(TimeUnit.MINUTES.toMillis(15), request.getIntervalMs());
        assertEquals(JobRequest.NetworkType.CONNECTED, request.requiredNetworkType());

        signIn(ANA, ANA_PASSWORD);
        VideoPlaybackProgress progress = new VideoPlaybackProgress();
        progress.setLectureId(301);
        progress.lastPlaybackSecond(7);
        // The progress is stored only on the device; lecture 301 at second 7 is what the job must
        // push to the server.
        AppUtils.upsertVideoProgressData(app, progress);

        // As the platform job service does when the system starts the job.
        JobProxy.Common common = new JobProxy.Common(app, new JobCat(getClass()), request.getJobId());
        // SUCCESS only means the job reported success; the upload it starts still has to be waited
        // for below.
        assertEquals(Job.Result.SUCCESS, common.executeJobRequest(common.getPendingRequest(true, true), null));

        // The call is made twice because the first one only guards against null before the second
        // reads the field.
        waitFor(() -> savedPlayback(11, 301) != null && savedPlayback(11, 301).get("lastPlaybackSecond").getAsInt() == 7);
    }

    @Test
    public void unauthorizedReplyEndsSession() {
        signIn(ANA, ANA_PASSWORD);
        synchronized (server.state) {
            // The key is no longer valid: the home's user reload gets a 401.
            server.state.keys.clear();
        }
        // Launching the home triggers the user reload, and the 401 it gets must clear the session
        // and start LoginActivity.
        launch(InitActivity.class, null);

        assertStarted(nextStarted(), LoginActivity.class);
        assertFalse(DataManager.currentDataManager().isUserLogued());
    }

    @Test
    public void sslPinFailureEndsSession() {
        // A running home screen is needed so there is an activity that the SSL error can finish.
        InitActivity home = home().get();

        // What ApiClient's interceptor posts when the pinned certificate does not match.
        EventBus.getDefault().post(new SSLErrorEvent());

        assertStarted(nextStarted(), LoginActivity.class);
        assertFalse(DataManager.currentDataManager().isUserLogued());
        assertTrue(home.isFinishing());
    }
}
