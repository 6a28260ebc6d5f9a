/* Stand-in for the platform's type: ru.cg.webbpm.modules.bpmn.workflow.api.bean.TaskPage, a user task with its instance's variables. */
package ru.cg.webbpm.modules.bpmn.workflow.api.bean;

import java.util.Map;

/**
 * A user task and a copy of its process instance's variables (serialized to JSON). The map is
 * the same on every call and the caller may change its values without touching the instance.
 */
public class TaskPage {

    private final Long taskId;
    private final String taskName;
    private final Long processInstanceId;
    private final Map<String, Object> bpmnVariables;

    public TaskPage(Task task, Map<String, Object> bpmnVariables) {
        this.taskId = task.getId();
        this.taskName = task.getName();
        this.processInstanceId = task.getProcessInstanceId();
        this.bpmnVariables = bpmnVariables;
    }

    public Long getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public Long getProcessInstanceId() {
        return processInstanceId;
    }

    public Map<String, Object> getBpmnVariables() {
        return bpmnVariables;
    }
}
