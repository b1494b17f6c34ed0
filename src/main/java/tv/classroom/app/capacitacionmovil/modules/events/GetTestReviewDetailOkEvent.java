/*
 * Carries the fetched TestReviewDetailResponse in a final field, set once by the constructor to
 * hold the result.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.TestReviewDetailResponse;

public class GetTestReviewDetailOkEvent {
    public final TestReviewDetailResponse response;

    public GetTestReviewDetailOkEvent(TestReviewDetailResponse response) {
        this.response = response;
    }
}
