/* Stand-in for the platform's ErrorMetadataItem: one coded message of an error answer. */
package ru.cg.webbpm.modules.core.error_handling.api;

public class ErrorMetadataItem {

    public String code;
    public String message;

    public ErrorMetadataItem(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
