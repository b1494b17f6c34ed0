/*
 * Read-only answer option of a test question, linked to its question through itemId. The fields
 * have no setters and no constructor fills them, so they are populated by reflection-based
 * deserialization. Serializable matches the TestItem that holds a list of these.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model;

import java.io.Serializable;

/**
 *  Model class for an alternative of a question from test
 */
public class ItemAlternative implements Serializable {
    private int id;
    private int itemId;
    private String contentText;
    private boolean isAnswer;

    public int getId() {
        return id;
    }

    public int getItemId() {
        return itemId;
    }

    public String getContentText() {
        return contentText;
    }

    public boolean isAnswer() {
        return isAnswer;
    }
}
