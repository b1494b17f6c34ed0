/*
 * Carries no data; its type alone marks a failed answer post.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class PostTestAnswerErrorEvent {

    public PostTestAnswerErrorEvent() {
    }
}
