/*
 * Caption track record holding an id, a language and the cc_url string.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager;

public class CloseCaption {

    public String id;
    public String language;
    public String cc_url;

}
