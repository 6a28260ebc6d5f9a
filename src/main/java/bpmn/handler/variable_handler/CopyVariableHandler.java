/*
 * Task handler that reads the current value of the copyFrom variable and sets it as the value of
 * copyTo; copyFrom itself is left unchanged.
 */
package bpmn.handler.variable_handler;

import ru.cg.webbpm.modules.bpmn.beans.handler.TaskHandler;
import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariable;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class CopyVariableHandler implements TaskHandler {

    @NotNull
    public BpmnVariable copyFrom;

    @NotNull
    public BpmnVariable copyTo;

    @Override
    public void executeHandler() throws Exception {
        copyTo.setValue(copyFrom.getValue());
    }
}
