/*
 * Builds one answer for a test item: the item id and each chosen alternative id are kept as
 * strings, along with optional free text.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model;

import java.util.ArrayList;
import java.util.List;

public class TestAnswers {

    class AnswerAlternative {
        String id;
        public AnswerAlternative(String id) {
            this.id = id;
        }
    }
    String id;
    String text;
    List<AnswerAlternative> itemAlternatives = new ArrayList<>();

    public void setItemId(int itemId) {
        // The id is stored as a string, and getItemId parses it back, so setItemId must be called
        // first or the parse fails on a null id.
        this.id = Integer.toString(itemId);
    }

    /**
     * Ids are not checked for duplicates; adding the same id twice stores two entries.
     */
    public void addAlternativeId(int id) {
        this.itemAlternatives.add(new AnswerAlternative(Integer.toString(id)));
    }

    /**
     * Returns the live list, so additions through it change this answer.
     */
    public List<AnswerAlternative> getItemAlternatives() {
        return this.itemAlternatives;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getItemId() {
        return Integer.parseInt(id);
    }
}
