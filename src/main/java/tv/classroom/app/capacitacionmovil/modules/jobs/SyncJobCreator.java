/*
 * Maps a job tag to a job: SyncJob.TAG gets a new SyncJob each time.
 */
package tv.classroom.app.capacitacionmovil.modules.jobs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

/**
 * Makes the app's jobs for the JobManager (added to it in CTVApp).
 */
public class SyncJobCreator implements JobCreator {

    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        if (SyncJob.TAG.equals(tag)) {
            return new SyncJob();
        }
        // null tells the JobManager that this creator has no job for the tag.
        return null;
    }
}
