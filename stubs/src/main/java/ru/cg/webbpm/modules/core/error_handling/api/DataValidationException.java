/* Stand-in for the platform's DataValidationException: unchecked error for invalid user data. */
package ru.cg.webbpm.modules.core.error_handling.api;

public class DataValidationException extends RuntimeException {

    public DataValidationException(String message) {
        super(message);
    }
}
