/*
 * Server verdict for one submitted answer: an id and an integer status code.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model;

public class TestAnswersResponse {

    private String id;
    private int isCorrect;

    public String getId() {
        return id;
    }

    public int getIsCorrect() {
        return isCorrect;
    }

    /**
     * Scans every status for one whose value equals isCorrect; e.g. 2 gives PENDING, and an
     * unlisted 7 gives NO_STATUS.
     */
    public AnswerStatusEnum getResponseType() {
        for (AnswerStatusEnum ase : AnswerStatusEnum.values()) {
            if (ase.getValue() == isCorrect) return ase;
        }
        return AnswerStatusEnum.NO_STATUS;
    }
}
