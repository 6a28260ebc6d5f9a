/*
 * Mutable holder for one email: session, recipient arrays, subject, body, attachments, delimiters
 * and an HTML flag. Every constructor chains to the four-argument one. The shorter constructors
 * leave copy, hiddenCopy, attachments and both delimiters null. getModified builds a new instance
 * with new recipients, subject and body and shares everything else by reference. The html flag is
 * not carried over, so the copy has html false.
 */
package service.email;

import bpmn.handler.email_handler.Attachment;
import bpmn.handler.email_handler.AttachmentModel;

import java.util.List;

import javax.mail.Session;

public class EmailSettings {
    private Session session;
    /**
     * Each entry may stand for several addresses. In the full sending path it is resolved by
     * VariableService using addressArrayDelimiter.
     */
    private String[] to;
    private String[] copy;
    private String[] hiddenCopy;
    private String subject;
    private String body;
    /**
     * Raw attachments, converted to models only when attachmentModels is null.
     */
    private Attachment[] attachments;
    /**
     * Attachments the handler built (from its variables and, in subclasses, from elsewhere); when
     * set, they are sent instead of attachments.
     */
    private List<AttachmentModel> attachmentModels;
    /**
     * Splits recipient entries into single addresses. bodyArrayDelimiter is used when replacing
     * variables in both the subject and the body.
     */
    private String addressArrayDelimiter;
    private String bodyArrayDelimiter;
    /**
     * Read only by the simple sending path. Defaults to false unless set through the five-argument
     * constructor or setHtml.
     */
    private boolean html;

    /**
     * Arrays are stored as given, not copied, so later changes to them by the caller show through.
     */
    public EmailSettings(Session session,
                         String[] to,
                         String subject,
                         String body) {
        this.session = session;
        this.to = to;
        this.subject = subject;
        this.body = body;
    }

    public EmailSettings(Session session,
                         String[] to,
                         String subject,
                         String body,
                         boolean html) {
        this(session, to, subject, body);
        this.html = html;
    }

    public EmailSettings(Session session,
                         String[] to,
                         String[] copy,
                         String[] hiddenCopy,
                         String subject,
                         String body,
                         Attachment[] attachments,
                         String addressArrayDelimiter,
                         String bodyArrayDelimiter) {
        this(session, to, subject, body);
        this.copy = copy;
        this.hiddenCopy = hiddenCopy;
        this.attachments = attachments;
        this.addressArrayDelimiter = addressArrayDelimiter;
        this.bodyArrayDelimiter = bodyArrayDelimiter;
    }

    /**
     * @return copy of these settings with modified To, Copy, Hidden Copy, Subject and Body
     */
    public EmailSettings getModified(String[] newTo,
                                     String[] newCopy, String[] newHiddenCopy, String newSubject, String newBody) {
        // The nine-argument constructor leaves html false whatever this instance holds.
        EmailSettings modified = new EmailSettings(session, newTo, newCopy, newHiddenCopy, newSubject, newBody, attachments,
                addressArrayDelimiter, bodyArrayDelimiter);
        // The same list instance is shared, so changes to it affect both the original and the
        // copy.
        modified.attachmentModels = attachmentModels;
        return modified;
    }

    public Session getSession() {
        return session;
    }

    public String[] getTo() {
        return to;
    }

    public String[] getCopy() {
        return copy;
    }

    public String[] getHiddenCopy() {
        return hiddenCopy;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public Attachment[] getAttachments() {
        return attachments;
    }

    public List<AttachmentModel> getAttachmentModels() {
        return attachmentModels;
    }

    public void setAttachmentModels(List<AttachmentModel> attachmentModels) {
        this.attachmentModels = attachmentModels;
    }

    public String getAddressArrayDelimiter() {
        return addressArrayDelimiter;
    }

    public String getBodyArrayDelimiter() {
        return bodyArrayDelimiter;
    }

    public boolean isHtml() {
        return html;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }
}
