/*
 * Task handler that assigns each mapping entry's value to that entry's variable, in array order.
 */
package bpmn.handler.variable_handler;

import ru.cg.webbpm.modules.bpmn.beans.handler.TaskHandler;
import ru.cg.webbpm.modules.bpmn.beans.variable.VariableWithValue;

public class SetVariableHandler implements TaskHandler {

    /**
     * Starts as an empty array, so with no mapping configured the handler changes nothing.
     */
    public VariableWithValue[] mapping = new VariableWithValue[0];

    @Override
    public void executeHandler() throws Exception {
        for (var element : mapping) {
            element.variable.setValue(element.value);
        }
    }
}
