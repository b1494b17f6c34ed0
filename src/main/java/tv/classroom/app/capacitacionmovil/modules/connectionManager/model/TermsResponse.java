/*
 * Terms reply: a confirmation number plus the id, title and description of the terms.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model;

public class TermsResponse {

    public int confirmation;
    public int id;
    public String title;
    public String description;

}
