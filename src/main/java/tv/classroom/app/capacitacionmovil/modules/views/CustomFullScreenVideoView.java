/*
 * Builds a VideoView and a bottom SeekBar in init and wraps the player's prepared, completion and
 * seek callbacks. On the main-thread Handler, progressTick reposts itself every 500 ms from start
 * until pause, completion or detachment. While the video plays, each run pushes the position to
 * the bar and to every listener. Set the autoplay flag, the activity and the listeners before
 * setVideoURI or setVideoPath, because onPrepared reads them when preparation finishes. The
 * keep-screen-on flag is added in start and cleared whenever the ticks stop.
 */
package tv.classroom.app.capacitacionmovil.modules.views;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lecture player: a VideoView filling the layout with a SeekBar at its bottom. Listeners get the
 * playback position in ms every 500 ms while it plays (fromUser false) and the user's drags
 * (fromUser true), which seek the video.
 */
public class CustomFullScreenVideoView extends FrameLayout {

    /**
     * Two updates per second of playback.
     */
    private static final int PROGRESS_INTERVAL_MILLIS = 500;

    private VideoView videoView;
    private SeekBar seekBar;
    private Activity activity;
    private boolean shouldAutoplay;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    /**
     * Nothing removes entries; each listener gets both ticks and user drags.
     */
    private final List<SeekBar.OnSeekBarChangeListener> progressListeners = new ArrayList<>();
    /**
     * The main looper runs the ticks on the UI thread, where the views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            // The tick keeps reposting even while not playing, for instance before playback
            // begins; only stopProgressTicks ends the loop.
            if (videoView.isPlaying()) {
                int position = videoView.getCurrentPosition();
                // The bar counts in milliseconds because its max is the duration in ms: 30,000 of
                // 120,000 puts the thumb a quarter along.
                seekBar.setProgress(position);
                for (SeekBar.OnSeekBarChangeListener listener : progressListeners) {
                    listener.onProgressChanged(seekBar, position, false);
                }
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MILLIS);
        }
    };

    public CustomFullScreenVideoView(Context context) {
        super(context);
        init(context);
    }

    public CustomFullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomFullScreenVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The duration is only known once prepared; until then the bar keeps its default
                // max of 100.
                seekBar.setMax(videoView.getDuration());
                // Read at prepare time, so setShouldAutoplay must be called before preparation
                // finishes.
                if (shouldAutoplay) {
                    // Goes through this class's start, so ticks begin and the screen stays on.
                    start();
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Ticks stop and the keep-screen-on flag is cleared before the outer listener
                // runs.
                stopProgressTicks();
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Ticks reach the listeners from progressTick; only the user's changes pass here.
                if (fromUser) {
                    // progress is in ms, on the same scale as the max set from getDuration.
                    videoView.seekTo(progress);
                    for (SeekBar.OnSeekBarChangeListener listener : progressListeners) {
                        listener.onProgressChanged(bar, progress, true);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                for (SeekBar.OnSeekBarChangeListener listener : progressListeners) {
                    listener.onStartTrackingTouch(bar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                for (SeekBar.OnSeekBarChangeListener listener : progressListeners) {
                    listener.onStopTrackingTouch(bar);
                }
            }
        });
    }

    /**
     * The screen showing the player; it is kept awake while the video plays.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setShouldAutoplay(boolean shouldAutoplay) {
        this.shouldAutoplay = shouldAutoplay;
    }

    public void addOnProgressChangedListener(SeekBar.OnSeekBarChangeListener listener) {
        progressListeners.add(listener);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setVideoURI(Uri uri) throws IOException {
        videoView.setVideoURI(uri);
    }

    public void setVideoPath(String path) throws IOException {
        videoView.setVideoPath(path);
    }

    /**
     * Moves to the given second; before the video is prepared the VideoView keeps it for then.
     */
    public void setVideoProgress(int seconds) {
        // 90 seconds seeks to 90,000 ms.
        seekTo(seconds * 1000);
    }

    public void seekTo(int millis) {
        videoView.seekTo(millis);
        // The thumb moves at once rather than at the next tick, and it also moves while paused.
        seekBar.setProgress(millis);
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public void start() {
        videoView.start();
        // Any pending tick is removed first, so repeated start calls never run two tick loops; the
        // flag it clears is added again below.
        stopProgressTicks();
        // post runs the first tick at once instead of after 500 ms.
        handler.post(progressTick);
        // Without setActivity the screen can sleep during playback.
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void pause() {
        videoView.pause();
        stopProgressTicks();
    }

    private void stopProgressTicks() {
        // Removing the pending self-post ends the tick loop.
        handler.removeCallbacks(progressTick);
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the self-posting tick once the view leaves the window, so it does not keep running
        // for a screen that is gone.
        stopProgressTicks();
    }
}
