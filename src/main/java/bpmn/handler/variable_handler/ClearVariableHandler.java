/*
 * Task handler that sets the value of the single configured BPMN variable to null when the task
 * runs.
 */
package bpmn.handler.variable_handler;

import ru.cg.webbpm.modules.bpmn.beans.handler.TaskHandler;
import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariable;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

@Deprecated
public class ClearVariableHandler implements TaskHandler {

    @NotNull
    public BpmnVariable variable;

    @Override
    public void executeHandler() throws Exception {
        variable.setValue(null);
    }
}
