/* Stand-in for the platform's type: ru.cg.webbpm.modules.bpmn.workflow.api.BpmnContext, the process instance and task of the current call. */
package ru.cg.webbpm.modules.bpmn.workflow.api;

import org.springframework.stereotype.Component;

/**
 * The current process instance and task, bound to the thread. The engine sets them while a
 * service task runs; the host sets them for an RPC call from its {@code processInstanceId} and
 * {@code taskInstanceId} query parameters:
 * <pre>
 *   BpmnContext.set(pid, tid);
 *   try { ...call... } finally { BpmnContext.set(null, null); }
 * </pre>
 */
@Component
public class BpmnContext {

    private static final ThreadLocal<Long[]> CURRENT = new ThreadLocal<>();

    public Long processInstanceId() {
        return currentProcessInstanceId();
    }

    /**
     * Null outside a user task, e.g. while a service task runs.
     */
    public Long taskInstanceId() {
        return currentTaskInstanceId();
    }

    /**
     * Binds the ids to this thread; two nulls unbind them.
     */
    public static void set(Long processInstanceId, Long taskInstanceId) {
        if (processInstanceId == null && taskInstanceId == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(new Long[] {processInstanceId, taskInstanceId});
        }
    }

    public static Long currentProcessInstanceId() {
        Long[] ids = CURRENT.get();
        return ids == null ? null : ids[0];
    }

    public static Long currentTaskInstanceId() {
        Long[] ids = CURRENT.get();
        return ids == null ? null : ids[1];
    }
}
