/* Stand-in for the platform's type: ru.cg.webbpm.modules.bpmn.workflow.api.service.VariableService, variables of the current process instance. */
package ru.cg.webbpm.modules.bpmn.workflow.api.service;

import java.util.List;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave;

/**
 * Acts on the current process instance
 * ({@link ru.cg.webbpm.modules.bpmn.workflow.api.BpmnContext}).
 */
public interface VariableService {

    /**
     * Replaces each {@code ${name}} by the value of that variable of the current instance; a
     * collection or array is joined with ", ". A null template gives null.
     */
    String replaceBpmnVariables(String template);

    /**
     * As {@link #replaceBpmnVariables(String)}, joining collections and arrays with the delimiter
     * (null for ", ").
     */
    String replaceBpmnVariables(String template, String arrayDelimiter);

    /**
     * Replaces the variables in the template, then splits the result on the delimiter (null for
     * ","), trimming each address and dropping empty ones.
     */
    List<String> getAddresses(String addressTemplate, String delimiter);

    Object getProcessVariable(String name);

    void setProcessVariable(String name, Object value);

    void setProcessVariables(List<BpmnVariableForSave> variables);
}
