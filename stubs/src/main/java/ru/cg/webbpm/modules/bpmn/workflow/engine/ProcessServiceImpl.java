/* Stand-in for the platform's ProcessService bean: process definitions and instances of the in-memory engine. */
package ru.cg.webbpm.modules.bpmn.workflow.engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jbpm.services.api.model.ProcessInstanceDesc;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave;
import ru.cg.webbpm.modules.bpmn.workflow.api.bean.BpmnQueryContext;
import ru.cg.webbpm.modules.bpmn.workflow.api.bean.ProcessDefEntry;
import ru.cg.webbpm.modules.bpmn.workflow.api.bean.ProcessVariableSummary;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.ProcessService;

@Service
public class ProcessServiceImpl implements ProcessService {

    @Autowired
    private BpmnEngine engine;

    @Override
    public List<ProcessDefEntry> getProcessesCurrentUserCanStart() {
        return engine.definitions().stream()
                .sorted(Comparator.comparing(definition -> definition.id))
                .map(definition -> new ProcessDefEntry(definition.id, definition.name, definition.version))
                .collect(Collectors.toList());
    }

    @Override
    public Long startProcess(String processDefinitionId, List<BpmnVariableForSave> variables) {
        return engine.start(processDefinitionId, variables).id;
    }

    @Override
    public Map<String, Object> executeProcess(String processDefinitionId, List<BpmnVariableForSave> variables) {
        return engine.variables(engine.start(processDefinitionId, variables));
    }

    @Override
    public void abortProcessInstance(Long processInstanceId) {
        engine.abort(processInstanceId);
    }

    @Override
    public Collection<ProcessInstanceDesc> getProcessInstanceEntries(BpmnQueryContext context, List<Integer> states) {
        Comparator<ProcessInstance> order = BpmnEngine.order(context.getOrderBy());
        Stream<ProcessInstance> instances = engine.instances().stream()
                .filter(instance -> states.contains(instance.state))
                .sorted(context.isAscending() ? order : order.reversed());
        if (context.getOffset() != null) {
            instances = instances.skip(context.getOffset());
        }
        if (context.getCount() != null) {
            instances = instances.limit(context.getCount());
        }
        return new ArrayList<>(instances.collect(Collectors.toList()));
    }

    @Override
    public ProcessInstanceDesc getProcessInstanceById(Long processInstanceId) {
        return engine.instance(processInstanceId);
    }

    @Override
    public List<ProcessVariableSummary> getProcessInstanceVariables(Long processInstanceId) {
        return engine.variables(engine.instance(processInstanceId)).entrySet().stream()
                .map(entry -> new ProcessVariableSummary(entry.getKey(), entry.getValue()))
                .collect(Collectors.toList());
    }

    @Override
    public Map<String, String> getProcessVariablesDefinition(Long taskInstanceId) {
        return engine.instanceOfTask(taskInstanceId).definition.variables;
    }
}
