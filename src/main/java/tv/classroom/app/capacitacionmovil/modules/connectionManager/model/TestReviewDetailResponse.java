/*
 * Per-question review of a user's test. Each ItemAnswer pairs the question, its status code and
 * grade with the text and alternatives the user submitted. Status codes map to AnswerStatusEnum
 * the same way as in TestAnswersResponse, with NO_STATUS for unknown values.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Detailed answers of the user for a test
 */
public class TestReviewDetailResponse {

    /**
     * Holds what the user submitted; outside code reaches it only through ItemAnswer's getters.
     */
    private class Answer implements Serializable {
        String text;
        List<ItemAlternative> itemAlternatives;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing TestReviewDetailResponse.
     */
    public class ItemAnswer implements Serializable {
        int id;
        TestItem item;
        int isCorrect;
        String formattedGrade;
        private Answer answer;

        public AnswerStatusEnum getResponseType() {
            for (AnswerStatusEnum ase : AnswerStatusEnum.values()) {
                if (ase.getValue() == isCorrect) return ase;
            }
            return AnswerStatusEnum.NO_STATUS;
        }

        public TestItem getItem() {
            return item;
        }

        /**
         * Reads through answer with no null check, so the answer block must be present.
         */
        public String getAnswerText() {
            return answer.text;
        }

        public List<ItemAlternative> getAnswerItemAlternatives() {
            return answer.itemAlternatives;
        }

        /**
         * Alternatives the question offered, as opposed to getAnswerItemAlternatives, which
         * returns the ones the user picked.
         */
        public List<ItemAlternative> getItemAlternatives() {
           return item.getItemAlternatives();
        }
    }

    private List<ItemAnswer> userItemAnswers;

    public List<ItemAnswer> getUserItemAnswers() {
        // Returns a fresh empty list when none were received, so callers can iterate without a
        // null check; adding to that list does not change this object.
        return userItemAnswers == null ? new ArrayList<>() : userItemAnswers;
    }
}
