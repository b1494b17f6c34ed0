// Stand-in for at.huber.youtubeExtractor.YouTubeUriExtractor (android-youtubeExtractor, not served
// by any registry here, and YouTube can't be reached): hands the given link back as stream itag
// 22, later on the main thread, as the real AsyncTask does.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

public abstract class YouTubeUriExtractor {

    public YouTubeUriExtractor(Context context) {
    }

    public void execute(final String youtubeLink) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The title is always null here, unlike the real extractor, which passes the
                // video's title.
                onUrisAvailable(YtFile.videoId(youtubeLink), null, YtFile.streams(youtubeLink));
            }
        });
    }

    public abstract void onUrisAvailable(String videoId, String videoTitle, SparseArray<YtFile> ytFiles);
}
