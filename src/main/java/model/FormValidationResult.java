/*
 * Outcome of a form check: a valid flag, a code and a message.
 */
package model;

public interface FormValidationResult {

    boolean isValid();

    String getCode();

    String getMessage();
}
