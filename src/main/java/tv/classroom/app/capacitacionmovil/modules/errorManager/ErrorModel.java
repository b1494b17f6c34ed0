/*
 * Plain holder for an error message and whether to display it.
 */
package tv.classroom.app.capacitacionmovil.modules.errorManager;

public class ErrorModel {
    public boolean showError;
    public String errorText;
}
