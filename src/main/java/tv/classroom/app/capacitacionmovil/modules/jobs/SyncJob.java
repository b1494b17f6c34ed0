/*
 * When the JobManager fires the job, reads the stored progress list and sends each entry with its
 * lecture id.
 */
package tv.classroom.app.capacitacionmovil.modules.jobs;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;

import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiHelper;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.VideoPlaybackProgress;
import tv.classroom.app.capacitacionmovil.modules.helpers.AppUtils;

/**
 * Background sync, scheduled by CTVApp: resends every stored video progress entry, as
 * SplashActivity does on launch.
 */
public class SyncJob extends Job {

    public static final String TAG = "SyncJob";

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        for (VideoPlaybackProgress playbackProgress : AppUtils.getVideoProgressDataList(getContext())) {
            ApiHelper.updateVideoProgress(getContext(),
                    playbackProgress.getLectureId(),
                    playbackProgress);
        }
        // SUCCESS is returned without checking the sends, so a failed send does not make the job
        // retry; an empty list also gives SUCCESS.
        return Result.SUCCESS;
    }
}
