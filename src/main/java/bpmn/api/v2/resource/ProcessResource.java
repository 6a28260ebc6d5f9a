/*
 * REST endpoints scoped to one process instance find the current user's task in it, start a task,
 * load a task page, and complete a task with submitted variables. Loading a page rewrites each
 * BPMN variable in place through a DataConverter chosen for that value. Completion records the
 * process and task ids in RpcParamStorage before delegating to ProcessNavigationService, so both
 * ids are set while completion runs. Spring registers the controller only when
 * BpmnEnabledCondition matches.
 */
package bpmn.api.v2.resource;

import bpmn.BpmnEnabledCondition;
import bpmn.bean.TaskReference;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.DataConverterProvider;

import java.util.HashMap;
import java.util.List;

import model.BpmnVariableForSave;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import ru.cg.webbpm.modules.bpmn.workflow.api.bean.TaskPage;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.TaskService;
import ru.cg.webbpm.modules.webkit.rpc.api.RpcParamStorage;

import service.ProcessNavigationService;

@RestController
@RequestMapping("/bpm/api/v2/process/{processInstanceId}")
@Conditional(BpmnEnabledCondition.class)
public class ProcessResource {

    @Autowired
    private TaskService taskService;
    @Autowired
    protected ProcessNavigationService processNavigationService;

    @RequestMapping(method = RequestMethod.GET, value = "/available_task")
    @Secured("BPMN.USER.TASK_LIST")
    public TaskReference getAvailableTask(@PathVariable Long processInstanceId) {
        // Wraps whatever task TaskService reports for the current user in this process instance.
        return TaskReference.from(
                taskService.getCurrentUserTask(processInstanceId)
        );
    }

    @RequestMapping(method = RequestMethod.POST, value = "/task/{taskInstanceId}/start")
    @Secured("BPMN.USER.START_TASK")
    public void startTask(@PathVariable Long processInstanceId, @PathVariable Long taskInstanceId) {
        taskService.startTask(processInstanceId, taskInstanceId);

    }

    @RequestMapping(method = RequestMethod.GET, value = "/task/{taskInstanceId}/page")
    public TaskPage taskPage(@PathVariable Long processInstanceId, @PathVariable Long taskInstanceId) {
        TaskPage taskPage = taskService.getTaskPageByTaskInstanceId(processInstanceId, taskInstanceId);
        // Each value is overwritten under its existing key while the map is iterated. Only values
        // change, never the key set, and the converted value replaces the raw one.
        taskPage.getBpmnVariables().forEach((key, val) -> {
            // The converter is chosen per value, so variables of different kinds each get their
            // own load conversion.
            DataConverter dataConverter = DataConverterProvider.getDataConverter(val);
            taskPage.getBpmnVariables().put(key, dataConverter.convertValueForLoad(val));
        });

        return taskPage;
    }

    @RequestMapping(method = RequestMethod.POST, value = "/task/{taskInstanceId}/complete/{navigateTo}")
    public String completeTaskAndNavigate(@PathVariable Long processInstanceId, @PathVariable Long taskInstanceId, @PathVariable String navigateTo, @RequestBody List<BpmnVariableForSave> bpmnVariables) {
        // Reuses any params RpcParamStorage already holds, otherwise starts an empty map. The two
        // ids are added on top and the map is stored back before completion.
        HashMap<String, Object> rpcParamMap = RpcParamStorage.getParams() == null ? new HashMap<>() : RpcParamStorage.getParams();
        rpcParamMap.put("processInstanceId", processInstanceId);
        rpcParamMap.put("taskInstanceId", taskInstanceId);
        RpcParamStorage.setParams(rpcParamMap);

        processNavigationService.completeTask(processInstanceId, taskInstanceId, navigateTo, bpmnVariables);

        // The navigation target is not echoed back, and the method always returns null.
        return null;
    }
}
