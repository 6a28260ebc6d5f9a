/*
 * An Email whose subject and body are public fields set directly; it always returns an empty
 * attachment list.
 */
package bpmn.handler.email_handler;

import java.util.Collections;
import java.util.List;

public class ConstantEmail implements Email {
    public String subject;
    public String body;

    @Override
    public String subject() {
        return subject;
    }

    @Override
    public String body() {
        return body;
    }

    @Override
    public List<Attachment> attachments() {
        return Collections.emptyList();
    }
}
