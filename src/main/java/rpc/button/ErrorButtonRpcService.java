package rpc.button;

import bpmn.bean.TaskReference;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

import ru.cg.webbpm.modules.bpmn.workflow.api.BpmnContext;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.TaskService;
import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;

/**
 * backend rpc service for error button
 * <p>You must remove field {@link #taskService} and method {@link #fireErrorEvent} if you don't use this button</p>
 * <p>You can override {@link #fireErrorEvent} method and add to the end:</p>
 * <pre>
 *    super.fireErrorEvent()
 * </pre>
 * <p>if you need</p>
 *
 */

@RpcService
@SuppressWarnings("unused")
public class ErrorButtonRpcService {

    @Autowired
    private TaskService taskService;

    @Autowired
    private BpmnContext bpmnContext;

    /**
     * Runs in one transaction, so sending the error event and starting the next user task commit
     * or roll back together.
     */
    @RpcCall
    @Transactional
    public TaskReference fireErrorEvent(String eventName){
        // The event is sent before looking up the current task, so the lookup sees the task the
        // process moved to after the error.
        taskService.sendErrorEvent(eventName, null, bpmnContext.taskInstanceId(), bpmnContext.processInstanceId());
        ru.cg.webbpm.modules.bpmn.workflow.api.bean.TaskReference task = taskService.getCurrentUserTask(bpmnContext.processInstanceId());
        // No user task is waiting once the error is handled, for example when the process ended;
        // the caller then gets null and nothing is started.
        if (task != null) {
            taskService.startTask(bpmnContext.processInstanceId(), task.taskId);
            return TaskReference.from(task);
        }

        return null;
    }
}
