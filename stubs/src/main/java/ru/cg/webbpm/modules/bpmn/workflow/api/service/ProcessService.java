/* Stand-in for the platform's type: ru.cg.webbpm.modules.bpmn.workflow.api.service.ProcessService, process definitions and instances. */
package ru.cg.webbpm.modules.bpmn.workflow.api.service;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jbpm.services.api.model.ProcessInstanceDesc;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave;
import ru.cg.webbpm.modules.bpmn.workflow.api.bean.BpmnQueryContext;
import ru.cg.webbpm.modules.bpmn.workflow.api.bean.ProcessDefEntry;
import ru.cg.webbpm.modules.bpmn.workflow.api.bean.ProcessVariableSummary;

public interface ProcessService {

    List<ProcessDefEntry> getProcessesCurrentUserCanStart();

    /**
     * Starts an instance with the given variables, runs it up to its first user task and returns
     * its id.
     */
    Long startProcess(String processDefinitionId, List<BpmnVariableForSave> variables);

    /**
     * Starts an instance like {@link #startProcess} and returns its variables after the run.
     */
    Map<String, Object> executeProcess(String processDefinitionId, List<BpmnVariableForSave> variables);

    void abortProcessInstance(Long processInstanceId);

    /**
     * The instances in the given states (1 active, 2 completed, 3 aborted), ordered and paged by
     * the context.
     */
    Collection<ProcessInstanceDesc> getProcessInstanceEntries(BpmnQueryContext context, List<Integer> states);

    ProcessInstanceDesc getProcessInstanceById(Long processInstanceId);

    List<ProcessVariableSummary> getProcessInstanceVariables(Long processInstanceId);

    /**
     * Variable name to type name, as declared by the process of the task's instance.
     */
    Map<String, String> getProcessVariablesDefinition(Long taskInstanceId);
}
