/*
 * Holds one outgoing message as a read-only event. The constructor sets every final field once,
 * and each getter hands back the stored value unchanged, so listeners see exactly what the e-mail
 * service was given.
 */
package bpmn.handler.email_handler;

import java.util.List;

/**
 * Message passed to listeners: sender, recipients, subject and body as given to the e-mail service,
 * before process variables are replaced.
 */
public class EmailEvent {
    private final String sender;
    private final List<String> recipients;
    private final List<String> ccRecipients;
    private final List<String> bccRecipients;
    private final String subject;
    private final String body;

    /**
     * Stores the three recipient lists by reference without copying them, so a later change to a
     * caller's list shows through the getters; null lists stay null.
     */
    public EmailEvent(String sender, List<String> recipients, List<String> ccRecipients,
                      List<String> bccRecipients, String subject, String body) {
        this.sender = sender;
        this.recipients = recipients;
        this.ccRecipients = ccRecipients;
        this.bccRecipients = bccRecipients;
        this.subject = subject;
        this.body = body;
    }

    public String getSender() {
        return sender;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public List<String> getCcRecipients() {
        return ccRecipients;
    }

    public List<String> getBccRecipients() {
        return bccRecipients;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }
}
