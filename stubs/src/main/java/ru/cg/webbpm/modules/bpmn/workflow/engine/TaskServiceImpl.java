/* Stand-in for the platform's TaskService bean: user tasks of the in-memory engine. */
package ru.cg.webbpm.modules.bpmn.workflow.engine;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave;
import ru.cg.webbpm.modules.bpmn.workflow.api.bean.Task;
import ru.cg.webbpm.modules.bpmn.workflow.api.bean.TaskPage;
import ru.cg.webbpm.modules.bpmn.workflow.api.bean.TaskReference;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.TaskService;

@Service
public class TaskServiceImpl implements TaskService {

    @Autowired
    private BpmnEngine engine;

    @Override
    public List<Task> getTasks() {
        return engine.instances().stream()
                .map(instance -> instance.task)
                .filter(this::availableToCurrentUser)
                .sorted(Comparator.comparing(Task::getId))
                .collect(Collectors.toList());
    }

    @Override
    public TaskReference getCurrentUserTask(Long processInstanceId) {
        Task task = engine.instance(processInstanceId).task;
        return availableToCurrentUser(task) ? new TaskReference(task.getId()) : null;
    }

    @Override
    public void startTask(Long processInstanceId, Long taskInstanceId) {
        Task task = engine.instance(processInstanceId).task;
        if (task == null || !task.getId().equals(taskInstanceId)) {
            throw new IllegalStateException("Task " + taskInstanceId + " is not open in process instance " + processInstanceId);
        }
        if (!availableToCurrentUser(task)) {
            throw new IllegalStateException("Task " + taskInstanceId + " was started by " + task.getActualOwner());
        }
        task.start(engine.currentUser());
    }

    @Override
    public TaskPage getTaskPageByTaskInstanceId(Long processInstanceId, Long taskInstanceId) {
        ProcessInstance instance = engine.instanceOfTask(taskInstanceId);
        Task task = instance.task;
        if (!instance.id.equals(processInstanceId) || task == null || !task.getId().equals(taskInstanceId)) {
            throw new IllegalStateException("Task " + taskInstanceId + " is not open in process instance " + processInstanceId);
        }
        return new TaskPage(task, engine.variables(instance));
    }

    @Override
    public boolean isInAdHocProcess(Long processInstanceId, Long taskInstanceId) {
        return engine.instance(processInstanceId).definition.adHoc;
    }

    @Override
    public void completeTaskInAdHocProcess(Long processInstanceId, Long taskInstanceId, String navigateTo,
                                           List<BpmnVariableForSave> variables) {
        engine.complete(processInstanceId, taskInstanceId, variables, navigateTo);
    }

    @Override
    public void completeTask(Long processInstanceId, Long taskInstanceId, List<BpmnVariableForSave> variables) {
        engine.complete(processInstanceId, taskInstanceId, variables, null);
    }

    @Override
    public void sendErrorEvent(String eventName, List<BpmnVariableForSave> variables, Long taskInstanceId,
                               Long processInstanceId) {
        engine.sendErrorEvent(processInstanceId, taskInstanceId, eventName, variables);
    }

    private boolean availableToCurrentUser(Task task) {
        // A task that nobody has started is open to every user; unlike jBPM, the stub has no
        // potential owners or groups limiting who may see or claim a task.
        return task != null && (task.getActualOwner() == null || Objects.equals(task.getActualOwner(), engine.currentUser()));
    }
}
