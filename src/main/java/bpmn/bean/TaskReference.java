package bpmn.bean;

/**
 * Ссылка на пользовательскую задачу для клиента
 */
public class TaskReference {

    /**
     * Long rather than long, so a null id from the platform reference is kept as null.
     */
    public Long taskId;

    public TaskReference() {
    }

    public TaskReference(Long taskId) {
        this.taskId = taskId;
    }

    /**
     * Copies the platform reference; null (no task for the user) gives null.
     */
    public static TaskReference from(ru.cg.webbpm.modules.bpmn.workflow.api.bean.TaskReference taskReference) {
        return taskReference == null ? null : new TaskReference(taskReference.taskId);
    }
}
