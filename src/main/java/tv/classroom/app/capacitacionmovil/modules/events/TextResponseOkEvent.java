/*
 * Immutable holder of one url string, set by the constructor without a null check.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class TextResponseOkEvent {

    private final String url;

    public TextResponseOkEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
