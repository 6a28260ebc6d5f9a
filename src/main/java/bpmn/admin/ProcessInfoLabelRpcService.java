/*
 * Builds a text label for a process instance over RPC. It looks up the instance by id and returns
 * its name, followed in parentheses by the localized process.version message and the version
 * number. For example, with message text v the result is Approval (v 3).
 */
package bpmn.admin;

import org.jbpm.services.api.model.ProcessInstanceDesc;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;

import ru.cg.webbpm.modules.bpmn.workflow.api.service.ProcessService;
import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;

@RpcService
public class ProcessInfoLabelRpcService {
    @Autowired
    private ProcessService processService;
    @Autowired
    private BpmnAdminMessageBundle bpmnAdminMessageBundle;

    @RpcCall
    @Secured("BPMN.ADMIN.PROCESS_INSTANCE.READ")
    public String getValue(Long processInstanceId) {
        ProcessInstanceDesc processInstanceById = processService.getProcessInstanceById(processInstanceId);
        return processInstanceById.getProcessName() + " (" + bpmnAdminMessageBundle.getMessage("process.version") + " " + processInstanceById.getProcessVersion() + ")";
    }
}
