/*
 * Read-only video data from the JSON; provider is exposed both as raw text and as a parsed int.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model;

import java.io.Serializable;

/**
 * A lecture's video. provider is the video provider code (Definitions.typeVideoProvider, "1" =
 * YouTube); the JSON may send it as text or as a number.
 */
public class LectureVideoModel implements Serializable {

    private String url;
    /**
     * "HH:mm:ss" or whole seconds.
     */
    private String duration;
    private String thumbnail;
    private String provider;

    public String getUrl() {
        return url;
    }

    public String getDuration() {
        return duration;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getProviderString() {
        return provider;
    }

    public int getProviderType() {
        // Trims before parsing, so " 1" gives 1. A null provider throws NullPointerException and
        // non-numeric text throws NumberFormatException.
        return Integer.parseInt(provider.trim());
    }

    /**
     * Nothing is derived: the getters read the parsed values directly.
     */
    public void processData() {
    }
}
