/*
 * Holds a text's content, id and title, of which only the content has a getter.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model;

public class TextResponse {

    private String content;
    private String id;
    private String title;

    public TextResponse(){}

    public String getContent() {
        return content;
    }
}
