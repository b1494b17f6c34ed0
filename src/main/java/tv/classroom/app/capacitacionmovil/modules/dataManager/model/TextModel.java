/*
 * Holds a text item's id, title, completion flag and content type, all read-only from outside.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model;

import java.io.Serializable;

public class TextModel implements Serializable {

    private Integer contentType;
    private int id;
    private int isCompleted;
    private String title;

    public TextModel() {
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the raw int flag rather than a boolean, despite the is- prefix.
     */
    public int isCompleted() {
        return isCompleted;
    }

    /**
     * This is a boxed Integer, so it stays null when the JSON gives no value for it.
     */
    public Integer getContentType() {
        return contentType;
    }

}
