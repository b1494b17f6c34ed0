/*
 * Sets up process-wide services when the application starts. Realm gets a default configuration, a
 * periodic SyncJob is scheduled through the Evernote JobManager, and Stetho is initialized.
 * setupRealm and getRealmConfig are static, so other code can initialize Realm or build the same
 * configuration without this Application instance.
 */
package tv.classroom.app.capacitacionmovil.modules;

import android.app.Application;
import android.content.Context;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.facebook.stetho.Stetho;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.concurrent.TimeUnit;

import tv.classroom.app.capacitacionmovil.modules.jobs.SyncJob;
import tv.classroom.app.capacitacionmovil.modules.jobs.SyncJobCreator;

public class CTVApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Realm is set up first, so the default configuration exists before anything later in
        // startup opens a Realm.
        setupRealm(this);
        setupJobs();
        Stetho.initializeWithDefaults(this);
    }

    public static void setupRealm(Context context){
        Realm.init(context);
        Realm.setDefaultConfiguration(getRealmConfig());
    }

    /**
     * When the schema changes, deleteRealmIfMigrationNeeded deletes and recreates the stored file
     * empty instead of migrating it, so locally cached data is lost on such an upgrade.
     */
    public static RealmConfiguration getRealmConfig() {
        return new RealmConfiguration
                .Builder()
                .name("com.orm.realm")
                .allowWritesOnUiThread(true)
                .allowQueriesOnUiThread(true)
                .deleteRealmIfMigrationNeeded()
                .build();
    }

    private void setupJobs() {
        // The creator is registered before the request is scheduled, so JobManager has a creator
        // to ask for the SyncJob.TAG tag; create must also run before instance() is called.
        JobManager.create(CTVApp.this).addJobCreator(new SyncJobCreator());
        // setUpdateCurrent(true) replaces an existing request with the same tag, so scheduling on
        // every launch keeps one periodic job instead of stacking them. It runs every 15 minutes
        // with a 5-minute flex window, only on a connected network.
        JobManager.instance()
                .schedule(new JobRequest.Builder(SyncJob.TAG)
                        .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                        .setUpdateCurrent(true)
                        .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                        .build());
    }
}
