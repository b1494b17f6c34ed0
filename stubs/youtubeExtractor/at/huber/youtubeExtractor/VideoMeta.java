// Stand-in for at.huber.youtubeExtractor.VideoMeta (android-youtubeExtractor, not served by any
// registry here, and YouTube can't be reached): only the video id is known.
package at.huber.youtubeExtractor;

public class VideoMeta {

    private final String videoId;

    VideoMeta(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }
}
