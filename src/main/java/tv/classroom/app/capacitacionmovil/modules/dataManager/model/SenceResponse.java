/*
 * Response holding an integer code and a message, both exposed only through getters, with a
 * toString that prints both fields.
 */
package tv.classroom.app.capacitacionmovil.modules.dataManager.model;

public class SenceResponse {
    private int response;
    private String msg;

    public int getResponse() {
        return response;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "SenceResponse{" +
                "response=" + response +
                ", msg='" + msg + '\'' +
                '}';
    }
}
