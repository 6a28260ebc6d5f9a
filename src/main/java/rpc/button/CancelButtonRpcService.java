package rpc.button;

import java.util.ArrayList;
import java.util.Arrays;

import model.BpmnVariableForSave;

import org.springframework.beans.factory.annotation.Autowired;

import ru.cg.webbpm.modules.bpmn.workflow.api.BpmnContext;
import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;

import service.ProcessNavigationService;

/**
 * backend rpc service for cancel button
 * <p>You must remove field {@link #processNavigationService} and method {@link #cancel} if you don't use this button</p>
 * <p>You can override {@link #cancel} method and add to the end:</p>
 * <pre>
 *    super.cancel()
 * </pre>
 * <p>if you need</p>
 *
 */

@RpcService
@SuppressWarnings("unused")
public class CancelButtonRpcService {

    /**
     * Injected by Spring; this class does not set it itself.
     */
    @Autowired
    private ProcessNavigationService processNavigationService;

    @Autowired
    private BpmnContext bpmnContext;

    /**
     * Wraps the incoming array in a new ArrayList so the navigation service gets a list it can
     * grow or change; Arrays.asList alone is fixed-size. A null bpmnVariables array throws
     * NullPointerException here before any task is completed.
     */
    @RpcCall
    public void cancel(Long currentTaskId, String taskName, BpmnVariableForSave[] bpmnVariables) {
        // completes the current task without saving form data
        processNavigationService.completeTask(
                bpmnContext.processInstanceId(), currentTaskId, taskName, new ArrayList<>(Arrays.asList(bpmnVariables)));
    }

}
