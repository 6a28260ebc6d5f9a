/* Stand-in for the platform's type: ru.cg.webbpm.modules.bpmn.workflow.api.service.TaskService, the user tasks of process instances. */
package ru.cg.webbpm.modules.bpmn.workflow.api.service;

import java.util.List;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave;
import ru.cg.webbpm.modules.bpmn.workflow.api.bean.Task;
import ru.cg.webbpm.modules.bpmn.workflow.api.bean.TaskPage;
import ru.cg.webbpm.modules.bpmn.workflow.api.bean.TaskReference;

public interface TaskService {

    /**
     * Open user tasks that are free or started by the current user.
     */
    List<Task> getTasks();

    /**
     * The instance's open user task if it is free or started by the current user, otherwise null.
     */
    TaskReference getCurrentUserTask(Long processInstanceId);

    void startTask(Long processInstanceId, Long taskInstanceId);

    TaskPage getTaskPageByTaskInstanceId(Long processInstanceId, Long taskInstanceId);

    boolean isInAdHocProcess(Long processInstanceId, Long taskInstanceId);

    /**
     * Stores the variables and goes on to the node whose id is {@code navigateTo}.
     */
    void completeTaskInAdHocProcess(Long processInstanceId, Long taskInstanceId, String navigateTo,
                                    List<BpmnVariableForSave> variables);

    /**
     * Stores the variables and goes on from the task.
     */
    void completeTask(Long processInstanceId, Long taskInstanceId, List<BpmnVariableForSave> variables);

    /**
     * Ends the open user task and goes on from the process's error event that catches
     * {@code eventName}, after storing the variables (null for none).
     */
    void sendErrorEvent(String eventName, List<BpmnVariableForSave> variables, Long taskInstanceId,
                        Long processInstanceId);
}
