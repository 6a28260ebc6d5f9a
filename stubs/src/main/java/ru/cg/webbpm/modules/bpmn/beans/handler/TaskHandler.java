/* Stand-in for the platform's type: ru.cg.webbpm.modules.bpmn.beans.handler.TaskHandler, a service-task step. */
package ru.cg.webbpm.modules.bpmn.beans.handler;

import ru.cg.webbpm.modules.bpmn.workflow.api.BpmnContext;

/**
 * A service task of a process. The engine builds the handler from the process file (public fields,
 * Spring autowiring, {@code @PostConstruct}) and calls {@link #executeHandler()} with the running
 * process instance as the current context.
 */
public interface TaskHandler {

    void executeHandler() throws Exception;

    /**
     * Describes where the handler runs, for log messages.
     */
    default Object getContext() {
        return getClass().getSimpleName() + " in process instance " + BpmnContext.currentProcessInstanceId();
    }
}
