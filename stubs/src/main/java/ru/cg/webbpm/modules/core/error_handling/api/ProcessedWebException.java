/* Stand-in for the platform's ProcessedWebException: the error answer a WebExceptionHandler shapes;
   the host writes it as the JSON body of the error response. */
package ru.cg.webbpm.modules.core.error_handling.api;

import java.util.ArrayList;
import java.util.List;

public class ProcessedWebException {

    private ErrorMetadata errorMetadata;
    private List<String> messages = new ArrayList<>();

    public ErrorMetadata getErrorMetadata() {
        return errorMetadata;
    }

    public void setErrorMetadata(ErrorMetadata errorMetadata) {
        this.errorMetadata = errorMetadata;
    }

    public List<String> getMessages() {
        return messages;
    }

    public ProcessedWebException messages(List<String> messages) {
        this.messages = messages;
        return this;
    }
}
