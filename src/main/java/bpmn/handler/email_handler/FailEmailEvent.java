/*
 * An EmailEvent for a failed send that also carries the id of the EmailException behind it,
 * supplied by the handler when it reports the failure.
 */
package bpmn.handler.email_handler;

import java.util.List;

public class FailEmailEvent extends EmailEvent {
    private String exceptionId;

    public FailEmailEvent(String sender, List<String> recipients, List<String> ccRecipients,
                          List<String> bccRecipients, String subject, String body, String exceptionId) {
        super(sender, recipients, ccRecipients, bccRecipients, subject, body);
        this.exceptionId = exceptionId;
    }

    public String getExceptionId() {
        return exceptionId;
    }
}
