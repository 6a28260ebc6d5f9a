/*
 * Turns any exception that escapes a controller into a JSON answer. It first unwraps
 * RpcController's Rethrown, then hands the error to the accepting registered handler with the
 * greatest weight and answers 400 with that handler's result. With no such handler, it looks
 * through the cause chain for a LocalizedException and maps the chosen error's type to a status.
 * Only errors that end up as 500 are logged.
 */
package example;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.NoHandlerFoundException;

import ru.cg.webbpm.modules.core.error_handling.api.ProcessedWebException;
import ru.cg.webbpm.modules.core.error_handling.api.WebExceptionHandler;
import ru.cg.webbpm.modules.core.runtime.api.LocalizedException;
import ru.cg.webbpm.modules.webkit.beans.PageObjectNotFoundException;

/**
 * Errors of RPC and REST calls as JSON: a registered {@link WebExceptionHandler} shapes its own answer,
 * any other error answers {"message": ...} (a LocalizedException's message is its bundle text, also when
 * another error wraps it).
 */
@RestControllerAdvice
public class ErrorAdvice {

    private static final Logger LOGGER = LoggerFactory.getLogger(ErrorAdvice.class);

    /**
     * With required = false and no handler bean, the field keeps its empty list, so handle finds
     * no handler and falls through to answer.
     */
    @Autowired(required = false)
    private List<WebExceptionHandler> handlers = List.of();

    @ExceptionHandler(Throwable.class)
    public ResponseEntity<Object> handle(Throwable e) {
        // Rethrown only carries a failure out of the transaction template, so unwrapping it lets
        // handlers and the status mapping see the called method's own exception; an
        // IllegalArgumentException thrown inside a transaction still answers 400, not 500.
        Throwable error = e instanceof RpcController.Rethrown ? e.getCause() : e;
        WebExceptionHandler handler = handlers.stream()
                .filter(h -> h.accept(error))
                .max(Comparator.comparingDouble(WebExceptionHandler::weight))
                .orElse(null);
        if (handler != null) {
            // A handler's result always goes out as 400, whatever the kind of error.
            ProcessedWebException processed = handler.process(error);
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(processed);
        }
        return answer(localized(error));
    }

    /** The LocalizedException among the error and its causes (the text the user reads), else the error. */
    private static Throwable localized(Throwable error) {
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            if (cause instanceof LocalizedException) {
                return cause;
            }
        }
        return error;
    }

    private static ResponseEntity<Object> answer(Throwable error) {
        HttpStatus status = HttpStatus.INTERNAL_SERVER_ERROR;
        // These are the "not found" paths: an unknown guid makes PageRegistry throw
        // PageObjectNotFoundException, an unknown script or method makes RpcController throw
        // NoSuchMethodException, and an unmapped URL raises NoHandlerFoundException because the
        // host's dispatcher is set to throw it.
        if (error instanceof PageObjectNotFoundException || error instanceof NoSuchMethodException
                || error instanceof NoHandlerFoundException) {
            status = HttpStatus.NOT_FOUND;
        }
        else if (error instanceof AccessDeniedException) {
            status = HttpStatus.FORBIDDEN;
        }
        else if (error instanceof LocalizedException || error instanceof IllegalArgumentException) {
            status = HttpStatus.BAD_REQUEST;
        }
        else {
            // Client errors (404, 403, 400) go unlogged; only the unexpected ones reach the log
            // with their stack trace.
            LOGGER.error("Call failed", error);
        }
        // The LinkedHashMap keeps "error" before "message" in the JSON; a null message is written
        // as null.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", error.getClass().getSimpleName());
        body.put("message", error.getMessage());
        return ResponseEntity.status(status).body(body);
    }
}
