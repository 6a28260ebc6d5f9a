/*
 * Validation exception that exposes error metadata and a list of messages as public fields, and
 * refuses construction when the metadata is null or the message list is null or empty.
 */
package exception;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.util.CollectionUtils;

import ru.cg.webbpm.modules.core.error_handling.api.DataValidationException;
import ru.cg.webbpm.modules.core.error_handling.api.ErrorMetadata;

public class FormValidationException extends DataValidationException {

    public ErrorMetadata errorMetadata;
    public List<String> messages;

    public FormValidationException(String message, ErrorMetadata errorMetadata, List<String> messages) {
        super(message);
        checkArgs(errorMetadata, messages);
        this.errorMetadata = errorMetadata;
        // The list is copied, so later changes to the caller's list do not reach this exception.
        this.messages = new ArrayList<>(messages);
    }

    private void checkArgs(ErrorMetadata errorMetadata, List<String> messages) {
        Objects.requireNonNull(errorMetadata);

        if (CollectionUtils.isEmpty(messages)) {
            throw new RuntimeException("The 'messages' should not be empty");
        }
    }
}
