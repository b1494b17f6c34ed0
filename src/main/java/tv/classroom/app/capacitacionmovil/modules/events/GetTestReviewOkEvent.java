/*
 * Carries the fetched TestReviewResponse in a final field to whoever receives the event.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.TestReviewResponse;

public class GetTestReviewOkEvent {
    public final TestReviewResponse review;

    public GetTestReviewOkEvent(TestReviewResponse review) {
        this.review = review;
    }
}
