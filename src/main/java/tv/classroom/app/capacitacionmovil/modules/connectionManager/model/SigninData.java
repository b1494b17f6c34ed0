/*
 * Carries the email, password and key for sign-in, all set once through the constructor.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model;

/**
 * Sign-in request body; Gson writes the fields under their own names.
 */
public class SigninData {

    public String email;
    public String password;
    public String key;

    public SigninData(String email, String password, String key) {
        this.email = email;
        this.password = password;
        this.key = key;
    }
}
