/*
 * Spring component that turns a FormValidationException into a ProcessedWebException carrying the
 * same error metadata and messages; accept selects that exception type and process does the
 * conversion.
 */
package error_handler;

import exception.FormValidationException;

import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.core.error_handling.api.ProcessedWebException;
import ru.cg.webbpm.modules.core.error_handling.api.WebExceptionHandler;

@Component
public class FormValidationExceptionHandler implements WebExceptionHandler {

    @Override
    public boolean accept(Throwable e) {
        return e instanceof FormValidationException;
    }

    @Override
    public double weight() {
        return 0;
    }

    @Override
    public ProcessedWebException process(Throwable t) {
        ProcessedWebException pwe = new ProcessedWebException();
        // The cast relies on accept having returned true for this throwable, since any other type
        // would throw ClassCastException here.
        FormValidationException formValidationException = (FormValidationException) t;
        pwe.setErrorMetadata(formValidationException.errorMetadata);
        pwe.messages(formValidationException.messages);

        return pwe;
    }
}
