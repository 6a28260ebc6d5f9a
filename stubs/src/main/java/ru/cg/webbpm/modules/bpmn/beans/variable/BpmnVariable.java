/* Stand-in for the platform's type: ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariable, a named variable of the current process instance. */
package ru.cg.webbpm.modules.bpmn.beans.variable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import ru.cg.webbpm.modules.bpmn.workflow.engine.BpmnEngine;

/**
 * Reads and writes the variable of this name in the current process instance (see
 * {@link ru.cg.webbpm.modules.bpmn.workflow.api.BpmnContext}). Configured in page and process
 * files as the variable's name, e.g. {@code "resultVariables": ["ids", "names"]}.
 */
public class BpmnVariable<T> {

    private final String name;

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public BpmnVariable(String name) {
        this.name = name;
    }

    @JsonValue
    public String getName() {
        return name;
    }

    /**
     * The live value held by the instance (a collection changed in place stays changed), or null
     * outside a process instance.
     */
    @SuppressWarnings("unchecked")
    public T getValue() {
        return (T) BpmnEngine.get().getCurrentVariable(name);
    }

    public void setValue(T value) {
        BpmnEngine.get().setCurrentVariable(name, value);
    }
}
