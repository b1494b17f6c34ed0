/*
 * Carries no data; its type alone marks a failed review-detail fetch.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

public class GetTestReviewDetailErrorEvent {
    public GetTestReviewDetailErrorEvent() {

    }
}
