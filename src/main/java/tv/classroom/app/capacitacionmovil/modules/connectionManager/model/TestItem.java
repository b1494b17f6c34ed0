/*
 * A test question as received: title, plain text, optional HTML, tip, the alternatives offered and
 * the expected number of correct answers. All state is exposed through getters only. It is
 * Serializable like the ItemAlternative list it holds, and TestReviewDetailResponse.ItemAnswer
 * embeds it.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model;

import java.io.Serializable;
import java.util.List;

/**
 * Model class for a question from test
 */
public class TestItem implements Serializable {
    private int id;
    private int testId;
    private String title;
    private String contentText;
    private String tipText;
    private int correctAnswersCount;
    /**
     * A free string here, separate from the AnswerStatusEnum that the response classes'
     * getResponseType returns.
     */
    private String responseType;
    private List<ItemAlternative> itemAlternatives;
    private String contentHtml;

    public int getId() {
        return id;
    }

    public int getTestId() {
        return testId;
    }

    public String getTitle() {
        return title;
    }

    public String getContentText() {
        return contentText;
    }

    public String getTipText() {
        return tipText;
    }

    public String getResponseType() {
        return responseType;
    }

    public int getCorrectAnswersCount() {
        return correctAnswersCount;
    }

    /**
     * Returned as stored, so it is null if never filled; ItemAnswer.getItemAlternatives passes it
     * on unchanged.
     */
    public List<ItemAlternative> getItemAlternatives() {
        return itemAlternatives;
    }

    public String getContentHtml() {
        return contentHtml;
    }
}
