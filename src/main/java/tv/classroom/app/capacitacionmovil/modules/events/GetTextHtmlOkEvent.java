/*
 * Carries a fetched HTML string in a final field.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class GetTextHtmlOkEvent {
    public final String html;

    public GetTextHtmlOkEvent(String html) {
        this.html = html;
    }
}
