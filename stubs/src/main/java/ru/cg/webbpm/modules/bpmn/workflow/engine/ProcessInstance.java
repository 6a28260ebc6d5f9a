/* Stand-in engine part (no platform type): a process instance kept in memory. */
package ru.cg.webbpm.modules.bpmn.workflow.engine;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jbpm.services.api.model.ProcessInstanceDesc;
import org.jbpm.services.api.model.UserTaskInstanceDesc;

import ru.cg.webbpm.modules.bpmn.workflow.api.bean.Task;

/**
 * A running, completed or aborted instance with its variables and its open user task.
 */
public class ProcessInstance implements ProcessInstanceDesc {

    /**
     * Only states 1 to 3 occur here; jBPM also defines pending (0) and suspended (4), which this
     * engine never sets.
     */
    public static final int ACTIVE = 1;
    public static final int COMPLETED = 2;
    public static final int ABORTED = 3;

    final Long id;
    final ProcessDefinition definition;
    final Date start = new Date();
    final String initiator;
    final Map<String, Object> variables = Collections.synchronizedMap(new LinkedHashMap<>());
    volatile int state = ACTIVE;
    /** The open user task, or null. */
    volatile Task task;
    /** Index of the open user task's node. */
    volatile int position;

    ProcessInstance(Long id, ProcessDefinition definition, String initiator) {
        this.id = id;
        this.definition = definition;
        this.initiator = initiator;
        definition.variables.keySet().forEach(name -> variables.put(name, null));
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getProcessId() {
        return definition.id;
    }

    @Override
    public String getProcessName() {
        return definition.name;
    }

    @Override
    public String getProcessVersion() {
        return definition.version;
    }

    @Override
    public Integer getState() {
        return state;
    }

    @Override
    public Date getDataTimeStamp() {
        return start;
    }

    @Override
    public String getInitiator() {
        return initiator;
    }

    /**
     * The process name, as an instance has no description of its own.
     */
    @Override
    public String getProcessInstanceDescription() {
        return definition.name;
    }

    @Override
    public String getCorrelationKey() {
        return String.valueOf(id);
    }

    /** No deployments, parents, SLAs or task descriptors in this engine: null. */
    @Override
    public String getDeploymentId() {
        return null;
    }

    @Override
    public Long getParentId() {
        return null;
    }

    @Override
    public Date getSlaDueDate() {
        return null;
    }

    @Override
    public Integer getSlaCompliance() {
        return null;
    }

    @Override
    public List<UserTaskInstanceDesc> getActiveTasks() {
        return null;
    }
}
