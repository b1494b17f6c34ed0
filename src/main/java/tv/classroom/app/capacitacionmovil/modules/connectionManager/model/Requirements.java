/*
 * Requirements check result holding a count, a code and a message template.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model;

public class Requirements {

    private int total;
    private int code = 0;
    private String msg;

    /**
     * Puts total in place of every [[param]] placeholder and then trims; e.g. msg " need [[param]]
     * more " with total 3 gives "need 3 more".
     */
    public String getMsgFormatted() {
        return msg.replace("[[param]]", Integer.toString(total)).trim();
    }

    /**
     * Both 0, the default when no code arrives, and 200 count as success.
     */
    public boolean succeeded() {
        return code == 0 || code == 200;
    }

    public boolean requirementsMet() {
        return total == 0;
    }
}
