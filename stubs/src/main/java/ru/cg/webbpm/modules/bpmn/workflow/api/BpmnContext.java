/* Stand-in for the platform's type: ru.cg.webbpm.modules.bpmn.workflow.api.BpmnContext, the process instance and task of the current call. */
package ru.cg.webbpm.modules.bpmn.workflow.api;

import java.util.Map;

import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.webkit.rpc.api.RpcParamStorage;

/**
 * The current process instance and task of the thread. The engine binds them with {@link #set}
 * while a service task runs; otherwise they are the {@code processInstanceId} and
 * {@code taskInstanceId} parameters of the call in progress ({@link RpcParamStorage}, which the
 * host fills from the query parameters). A host may also bind them itself:
 * <pre>
 *   Long[] previous = BpmnContext.set(pid, tid);
 *   try { ...call... } finally { BpmnContext.restore(previous); }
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
     * Binds the ids to this thread, before the call's parameters; two nulls unbind them. Returns the
     * binding it replaces (null for none) for {@link #restore}.
     */
    public static Long[] set(Long processInstanceId, Long taskInstanceId) {
        Long[] previous = CURRENT.get();
        if (processInstanceId == null && taskInstanceId == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(new Long[] {processInstanceId, taskInstanceId});
        }
        return previous;
    }

    /**
     * Puts back a binding that {@link #set} returned, so the call's parameters apply again after it.
     */
    public static void restore(Long[] previous) {
        if (previous == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(previous);
        }
    }

    public static Long currentProcessInstanceId() {
        Long[] ids = CURRENT.get();
        return ids == null ? callParameter("processInstanceId") : ids[0];
    }

    public static Long currentTaskInstanceId() {
        Long[] ids = CURRENT.get();
        return ids == null ? callParameter("taskInstanceId") : ids[1];
    }

    private static Long callParameter(String name) {
        Map<String, Object> params = RpcParamStorage.getParams();
        Object value = params == null ? null : params.get(name);
        if (value == null) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }
}
