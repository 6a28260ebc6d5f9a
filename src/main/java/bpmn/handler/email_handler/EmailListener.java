package bpmn.handler.email_handler;

/**
 * Receives an event before and after each send, and another when sending fails.
 */
public interface EmailListener {
    void beforeSending(EmailEvent event);

    void afterSending(EmailEvent event);

    void failSending(FailEmailEvent failEvent);
}
