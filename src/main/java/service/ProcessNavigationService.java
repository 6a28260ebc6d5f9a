/*
 * Completes a BPMN user task and records the chosen path by storing the target under the
 * navigation variable. Client variables are converted through BpmnVariableSaveService, already
 * converted ones are appended, and the navigation variable goes last. Tasks in an ad hoc process
 * are completed through the call that also receives the target; others use the ordinary
 * completion. The bean exists only when BpmnEnabledCondition holds.
 */
package service;

import bpmn.BpmnEnabledCondition;

import java.util.Collections;
import java.util.List;

import model.BpmnVariableForSave;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Service;

import ru.cg.webbpm.modules.bpmn.workflow.api.service.TaskService;

import service.common.BpmnVariableSaveService;

@Service
@Conditional(BpmnEnabledCondition.class)
public class ProcessNavigationService {

    private static final String NAVIGATION_VARIABLE = "navigation";

    @Autowired
    private TaskService taskService;

    @Autowired
    private BpmnVariableSaveService bpmnVariableSaveService;

    public void completeTask(
            Long processInstanceId,
            Long taskInstanceId,
            String navigateTo,
            List<BpmnVariableForSave> bpmnVariables
    ) {
        // Delegates with an empty list of pre-converted variables.
        completeTask(processInstanceId, taskInstanceId, navigateTo, bpmnVariables, Collections.emptyList());
    }

    /**
     * The converted variables are already in their stored form and are saved as they are, after
     * the client's variables.
     */
    public void completeTask(
            Long processInstanceId,
            Long taskInstanceId,
            String navigateTo,
            List<BpmnVariableForSave> bpmnVariables,
            List<ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave> convertedVariables
    ) {
        List<ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave> variables =
                bpmnVariableSaveService.convertVariablesForSave(taskInstanceId, bpmnVariables);
        // Relies on convertVariablesForSave returning a modifiable list, since both additions
        // change it in place.
        variables.addAll(convertedVariables);
        variables.add(new ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave(
                NAVIGATION_VARIABLE, navigateTo));

        // Only the ad hoc call receives navigateTo as its own argument; the ordinary path gets the
        // target only through the navigation variable.
        if (taskService.isInAdHocProcess(processInstanceId, taskInstanceId)) {
            taskService.completeTaskInAdHocProcess(processInstanceId, taskInstanceId, navigateTo, variables);
        } else {
            taskService.completeTask(processInstanceId, taskInstanceId, variables);
        }
    }

}
