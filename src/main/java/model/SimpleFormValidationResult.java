/*
 * FormValidationResult that can be built only through the static factories valid and invalid,
 * because the constructor is private, and that has no setters.
 */
package model;

public class SimpleFormValidationResult implements FormValidationResult {

    private boolean valid;
    private String code;
    private String message;

    private SimpleFormValidationResult(boolean valid, String code, String message) {
        this.valid = valid;
        this.code = code;
        this.message = message;
    }

    /**
     * A passing result keeps the code, but its message is null.
     */
    public static SimpleFormValidationResult valid(String code) {
        return new SimpleFormValidationResult(true, code, null);
    }

    /**
     * A failing result carries both the code and the message.
     */
    public static SimpleFormValidationResult invalid(String code, String message) {
        return new SimpleFormValidationResult(false, code, message);
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
