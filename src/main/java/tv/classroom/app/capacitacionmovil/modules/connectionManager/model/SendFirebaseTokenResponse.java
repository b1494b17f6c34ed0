/*
 * Reply to a Firebase token upload, holding a confirmation number and a message; toString renders
 * both, with msg in quotes.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model;

public class SendFirebaseTokenResponse {

    public int confirmation;
    public String msg;

    @Override
    public String toString() {
        return "SendFirebaseTokenResponse{" +
                "confirmation=" + confirmation +
                ", msg='" + msg + '\'' +
                '}';
    }
}
