/*
 * Contract for a message source that supplies a subject, a body and attachments.
 */
package bpmn.handler.email_handler;

import java.util.List;

public interface Email {

    String subject();

    String body();

    List<Attachment> attachments();

}
