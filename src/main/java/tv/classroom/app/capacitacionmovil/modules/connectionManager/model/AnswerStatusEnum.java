/*
 * Names the integer answer status codes; NO_STATUS holds Integer.MIN_VALUE and is the fallback the
 * response classes return when no value matches.
 */
package tv.classroom.app.capacitacionmovil.modules.connectionManager.model;

public enum AnswerStatusEnum {
    NO_STATUS(Integer.MIN_VALUE), SKIPPED(-1), INCORRECT(0), CORRECT(1), PENDING(2), SENT(3), COMMENT(4);
    private final int value;
    AnswerStatusEnum(int value) {this.value = value;}
    public int getValue() {return value;}
}
