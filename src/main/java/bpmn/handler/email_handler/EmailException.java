/*
 * Unchecked mail failure that tags each instance with a random UUID string. The handler copies
 * that id into the failure event, so listeners can refer to the specific exception.
 */
package bpmn.handler.email_handler;

import java.util.UUID;

public class EmailException extends RuntimeException {
    private final String exceptionId;

    private EmailException(String exceptionId, String message, Throwable cause) {
        super(message, cause);
        this.exceptionId = exceptionId;
    }

    public EmailException(String message, Throwable cause) {
        this(UUID.randomUUID().toString(), message, cause);
    }

    public String getExceptionId() {
        return exceptionId;
    }
}
