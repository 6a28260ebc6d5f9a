/*
 * Pairs the process variables that hold an attachment's file name and its raw bytes; both are
 * required.
 */
package bpmn.handler.email_handler;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariable;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class Attachment {
    @NotNull
    public BpmnVariable<String> fileNameVariable;
    @NotNull
    public BpmnVariable<byte[]> fileContentVariable;
}
