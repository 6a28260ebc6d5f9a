/*
 * Adds BPMN task handling to the graph-backed form service. Subclasses call completeTask to finish
 * the current task through the navigation service, and saveBpmnVariables to write process
 * variables. Both use the process and task instance ids that the injected BpmnContext reports for
 * the current call.
 */
package service.container;

import bpmn.BpmnEnabledCondition;

import java.util.List;

import model.BpmnVariableForSave;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;

import ru.cg.webbpm.modules.bpmn.workflow.api.BpmnContext;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.VariableService;

import service.ProcessNavigationService;
import service.common.BpmnVariableSaveService;

@Conditional(BpmnEnabledCondition.class)
public abstract class AbstractBpmnFormService extends AbstractGraphFormService implements FormService {

    @Autowired
    protected ProcessNavigationService processNavigationService;

    @Autowired
    protected BpmnContext bpmnContext;

    @Autowired
    protected VariableService variableService;

    @Autowired
    protected BpmnVariableSaveService bpmnVariableSaveService;

    protected void completeTask(String navigateTo, List<BpmnVariableForSave> bpmnVariables) {
        processNavigationService.completeTask(bpmnContext.processInstanceId(), bpmnContext.taskInstanceId(), navigateTo, bpmnVariables);
    }

    /**
     * Does nothing when the context has no current task instance. It also skips the write when
     * conversion leaves nothing to store, so setProcessVariables is never called with an empty
     * list.
     */
    protected void saveBpmnVariables(List<BpmnVariableForSave> bpmnVariables) {
        Long taskInstanceId = bpmnContext.taskInstanceId();
        if (taskInstanceId != null) {
            List<ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave> variablesForSave = convertVariablesForSave(bpmnVariables, taskInstanceId);
            if (!variablesForSave.isEmpty()) {
                variableService.setProcessVariables(variablesForSave);
            }
        }
    }

    /**
     * Hook that turns the form's variable models into the engine's variable beans for the given
     * task. The default delegates to BpmnVariableSaveService, and subclasses may override it.
     */
    protected List<ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave> convertVariablesForSave(List<BpmnVariableForSave> bpmnVariables, Long taskInstanceId) {
        return bpmnVariableSaveService.convertVariablesForSave(taskInstanceId, bpmnVariables);
    }

}
