package rpc.button;

import java.util.ArrayList;
import java.util.Arrays;

import model.BpmnVariableForSave;

import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.button.SelectButtonService;

/**
 * backend rpc service for select button
 * <p>You must remove field {@link #selectButtonService} and {@link #selectAndCompleteTask} method if you don't use this button</p>
 * <p>Or set property {@link #selectButtonService} in {@link #start} method if it extends form script</p>
 * <p>You can override {@link #selectAndCompleteTask} method and add to the end:</p>
 * <pre>
 *    super.selectAndCompleteTask()
 * </pre>
 * <p>if you need</p>
 *
 */

@SuppressWarnings("unused")
@RpcService
public class SelectButtonRpcService extends Behavior {

    /**
     * Public and not injected; it must be set before start runs, since start calls it directly.
     */
    public SelectButtonService selectButtonService;

    @Override
    protected void start() {
        // The parent start runs first, then the select service is started, so the service always
        // starts after this behavior.
        super.start();
        selectButtonService.start();
    }

    /**
     * Completes the task with one selected id; variables are copied into a growable ArrayList. A
     * null variables array throws before the service is reached.
     */
    @RpcCall
    public void selectAndCompleteTask(Long currentTaskId, Object selectedId, String taskName, BpmnVariableForSave[] bpmnVariables) {
        selectButtonService.selectAndCompleteTask(currentTaskId, selectedId, taskName, new ArrayList<>(Arrays.asList(bpmnVariables)));
    }

    /**
     * Same as selectAndCompleteTask but for several selected ids, passed on as the raw array.
     */
    @RpcCall
    public void selectListAndCompleteTask(Long currentTaskId, Object[] selectedIds, String taskName, BpmnVariableForSave[] bpmnVariables) {
        selectButtonService.selectListAndCompleteTask(currentTaskId, selectedIds, taskName, new ArrayList<>(Arrays.asList(bpmnVariables)));
    }

}
