/* Stand-in for the platform's type: ru.cg.webbpm.modules.bpmn.workflow.api.bean.Task, a user task of a process instance. */
package ru.cg.webbpm.modules.bpmn.workflow.api.bean;

import java.util.Date;

/**
 * A user task (serialized to JSON for the task list). Status is {@code Ready} until a user starts
 * it, then {@code InProgress} with that user as owner.
 */
public class Task {

    private final Long id;
    private final String name;
    private final Long processInstanceId;
    private final String processId;
    private final String processName;
    private final Date createdOn;
    private volatile String status = "Ready";
    private volatile String actualOwner;

    public Task(Long id, String name, Long processInstanceId, String processId, String processName) {
        this.id = id;
        this.name = name;
        this.processInstanceId = processInstanceId;
        this.processId = processId;
        this.processName = processName;
        this.createdOn = new Date();
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getProcessInstanceId() {
        return processInstanceId;
    }

    public String getProcessId() {
        return processId;
    }

    public String getProcessName() {
        return processName;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public String getStatus() {
        return status;
    }

    public String getActualOwner() {
        return actualOwner;
    }

    public void start(String owner) {
        this.status = "InProgress";
        this.actualOwner = owner;
    }
}
