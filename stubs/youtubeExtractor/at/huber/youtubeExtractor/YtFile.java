// Stand-in for at.huber.youtubeExtractor.YtFile (android-youtubeExtractor, not served by any
// registry here, and YouTube can't be reached): one stream URL of a video.
package at.huber.youtubeExtractor;

import android.net.Uri;
import android.util.SparseArray;

public class YtFile {

    /** The itag the stand-in extractors hand the given link back under (720p mp4). */
    static final int ITAG_MP4_720 = 22;

    private final String url;

    YtFile(String url) {
        this.url = url;
    }

    /**
     * Returns the link given to the extractor, not a resolved stream URL as the real library
     * gives.
     */
    public String getUrl() {
        return url;
    }

    /** The given link as the only stream, keyed by itag 22. */
    static SparseArray<YtFile> streams(String youtubeLink) {
        SparseArray<YtFile> files = new SparseArray<>();
        files.put(ITAG_MP4_720, new YtFile(youtubeLink));
        return files;
    }

    /** The v= parameter of the link, else its last path segment. */
    static String videoId(String youtubeLink) {
        Uri uri = Uri.parse(youtubeLink);
        String id = uri.isHierarchical() ? uri.getQueryParameter("v") : null;
        return id != null ? id : uri.getLastPathSegment();
    }
}
