/*
 * Exposes one RPC call that aborts a business process instance by its id. The call is allowed only
 * with the BPMN.ADMIN.PROCESS_INSTANCE.ABORT authority, and the work is handed to the injected
 * ProcessService.
 */
package bpmn.admin;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;

import ru.cg.webbpm.modules.bpmn.workflow.api.service.ProcessService;
import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

/**
 * Прерывает выполнение бизнес-процесса
 */
@RpcService
public class AbortProcessService extends Behavior {

    @Autowired
    private ProcessService processService;

    /**
     * Прерывает экземпляр бизнес-процесса с заданным идентификатором
     * @param processInstanceId идентификатор бизнес-процесса
     */
    @RpcCall
    @Secured("BPMN.ADMIN.PROCESS_INSTANCE.ABORT")
    public void abortProcess(Long processInstanceId) {
        // The id is passed on unchanged, and nothing is returned to the caller.
        processService.abortProcessInstance(processInstanceId);
    }

}
