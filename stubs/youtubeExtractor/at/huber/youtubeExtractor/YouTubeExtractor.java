// Stand-in for at.huber.youtubeExtractor.YouTubeExtractor (android-youtubeExtractor, not served by
// any registry here, and YouTube can't be reached): hands the given link back as stream itag 22,
// later on the main thread, as the real AsyncTask does.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

public abstract class YouTubeExtractor {

    public YouTubeExtractor(Context context) {
    }

    /**
     * Both flags are ignored here, whereas the real extractor uses them to add DASH and WebM
     * streams.
     */
    public void extract(final String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onExtractionComplete(YtFile.streams(youtubeLink), new VideoMeta(YtFile.videoId(youtubeLink)));
            }
        });
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);
}
