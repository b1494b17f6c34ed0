/*
 * Summary result of a test: the formatted grade, whether it is final, and counts of correct,
 * incorrect, skipped, pending and commented answers. The count getters delegate to the nested
 * AnswerResults block.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model;

/**
 * Response with the results for a test
 */
public class TestReviewResponse {
    private String formattedGrade;
    private boolean isFinalGrade;
    private AnswerResults answerResults;

    public String getFormattedGrade() {
        return formattedGrade;
    }

    public boolean isFinalGrade() {
        return isFinalGrade;
    }

    /**
     * Each count getter reads answerResults directly, so all of them need that block to be
     * present.
     */
    public int getCorrectCount() {
        return answerResults.correctCount;
    }

    public int getIncorrectCount() {
        return answerResults.incorrectCount;
    }

    public int getSkippedCount() {
        return answerResults.skippedCount;
    }

    public int getPendingCount() {
        return answerResults.pendingCount;
    }

    public int getWithCommentsCount() {
        return answerResults.withCommentsCount;
    }

    class AnswerResults {

        int correctCount;
        int incorrectCount;
        int skippedCount;
        int pendingCount;
        int withCommentsCount;

        /**
         * With this no-arg constructor, every count starts at 0 until it is filled.
         */
        public AnswerResults() {
        }
    }
}
