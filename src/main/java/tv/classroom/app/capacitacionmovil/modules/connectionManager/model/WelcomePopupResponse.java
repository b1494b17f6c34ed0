/*
 * Welcome popup content as public fields: id, title, description, image URL and background colour.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model;

public class WelcomePopupResponse {
    public int id;
    public String title;
    public String description;
    public String urlImage;
    public String backgroundColor;
}
