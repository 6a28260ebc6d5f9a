/*
 * Task handler that sets the value of each BPMN variable in the configured array to null, in array
 * order; an empty array changes nothing.
 */
package bpmn.handler.variable_handler;

import ru.cg.webbpm.modules.bpmn.beans.handler.TaskHandler;
import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariable;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

/**
 * Clear variable's value for every variable in the array
 */
@Deprecated
public class ClearArrayOfVariableHandler implements TaskHandler {

    @NotNull
    public BpmnVariable[] variables;

    @Override
    public void executeHandler() throws Exception {
        for (BpmnVariable variable : variables) {
            variable.setValue(null);
        }
    }
}
