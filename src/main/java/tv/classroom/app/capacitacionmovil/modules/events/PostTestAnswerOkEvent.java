/*
 * Carries the TestAnswersResponse from a successful answer post. Unlike most events here, the
 * response sits in a private final field and is read only through getResponse.
 */
package tv.classroom.app.capacitacionmovil.modules.events;

import tv.classroom.app.capacitacionmovil.modules.connectionManager.model.TestAnswersResponse;

public class PostTestAnswerOkEvent {
    private final TestAnswersResponse response;

    public PostTestAnswerOkEvent(TestAnswersResponse response) {
        this.response = response;
    }

    public TestAnswersResponse getResponse() {
        return response;
    }
}
