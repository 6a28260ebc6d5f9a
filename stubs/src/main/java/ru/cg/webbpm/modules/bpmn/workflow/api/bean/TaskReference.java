/* Stand-in for the platform's type: ru.cg.webbpm.modules.bpmn.workflow.api.bean.TaskReference, a reference to a user task. */
package ru.cg.webbpm.modules.bpmn.workflow.api.bean;

public class TaskReference {

    public Long taskId;

    public TaskReference(Long taskId) {
        this.taskId = taskId;
    }
}
