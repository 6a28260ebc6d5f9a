/*
 * Unchecked exception for task form failures, with an optional underlying cause, so callers need
 * not declare it.
 */
package bpmn.exception;

public class TaskFormException extends RuntimeException {
    private static final long serialVersionUID = -7663427847571224724L;

    public TaskFormException(String message) {
        super(message);
    }

    public TaskFormException(String message, Throwable cause) {
        super(message, cause);
    }
}
