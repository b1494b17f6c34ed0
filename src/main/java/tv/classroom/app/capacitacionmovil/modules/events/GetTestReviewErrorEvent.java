/*
 * Carries no data; its type alone marks a failed test-review fetch.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class GetTestReviewErrorEvent {
    public GetTestReviewErrorEvent() {
    }
}
