/*
 * Shows a splash layout for one second, then opens InitActivity when a user is logged in, or
 * LoginActivity otherwise, and finishes. While it waits, each stored video progress record is
 * handed to ApiHelper.updateVideoProgress. The delay runs on a single-thread scheduled executor,
 * which onDestroy shuts down.
 */
package tv.classroom.app.capacitacionmovil.modules.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import tv.classroom.app.capacitacionmovil.R;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.ApiHelper;
import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.VideoPlaybackProgress;
import tv.classroom.app.capacitacionmovil.modules.dataManager.DataManager;
import tv.classroom.app.capacitacionmovil.modules.helpers.AppUtils;

public class SplashActivity extends Activity {
	
	ScheduledExecutorService worker;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {    	
    	super.onCreate(savedInstanceState);

    	// The result is unused; only the call itself is needed at this point.
    	DataManager.currentDataManager();
    	
    	worker = Executors.newSingleThreadScheduledExecutor();
    	
        // Must precede setContentView, because window features can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_splash);
		// Scheduled before the progress loop, so the one-second timer is already running while the
		// records are sent.
		start();
		
		for(VideoPlaybackProgress playbackProgress: AppUtils.getVideoProgressDataList(this)){
			ApiHelper.updateVideoProgress(this,
                    playbackProgress.getLectureId(),
                    playbackProgress);
		}
    }
    
    @Override
	public void onResume() {
		super.onResume();
	}
	
    void start() {
    	Runnable task = new Runnable() {
    		public void run() {
    			loadInitialScreen();
    		}
    	};
    	// The task runs on the executor's own thread, not the main thread, one second after start.
    	worker.schedule(task, 1, TimeUnit.SECONDS);
	}
    
    private void loadInitialScreen(){
    	Intent intent;
    	DataManager dataManager = DataManager.currentDataManager();
    	
    	if(dataManager.isUserLogued() ){
    		intent = new Intent(this, InitActivity.class);
    	} else {
    		intent = new Intent(this, LoginActivity.class);
    	}
    	
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        System.gc();
        // Removes the splash, so going back from the next screen does not return here.
        finish();    	
    }
    
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the pending task, so leaving the splash early opens no next screen.
		worker.shutdownNow();
		
		System.gc();
	}
}
