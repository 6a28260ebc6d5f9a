/*
 * A BPMN form service that takes its record id from a configured process variable instead of from
 * the caller. The navigation-driven save reads that id and runs the validate, filter, save and
 * post-action steps. It adds the saved id to the outgoing variables, writes them, and completes
 * the task only when completeTask is true. Loading and navigation-driven deletion read the id the
 * same way, and deletion always writes the variables and completes the task afterwards.
 */
package service.container;

import bpmn.BpmnEnabledCondition;

import java.util.List;

import model.BpmnVariableForSave;
import model.FieldData;

import org.springframework.context.annotation.Conditional;
import org.springframework.transaction.annotation.Transactional;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariable;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.annotations.RpcSharedProperty;

import utils.FormUtils;

@Conditional(BpmnEnabledCondition.class)
public class FormServiceImpl extends AbstractBpmnFormService implements FormService {

    /**
     * Controls only whether selectedIdVariable is required and visible in the editor; the value is
     * also shared over RPC.
     */
    @NotNull
    @RpcSharedProperty
    public FormMode mode = FormMode.BPMN;

    /**
     * When this is null, getSelectedId returns null: saves proceed with a null id, loads return an
     * empty list and navigation-driven deletes fail.
     */
    @NotNull(predicate = "mode == FormMode.BPMN")
    @Visible(predicate = "mode == FormMode.BPMN")
    public BpmnVariable<?> selectedIdVariable;

    @Override
    @Transactional
    public Object saveData(String navigateTo, List<FieldData> fieldData, Boolean completeTask, List<BpmnVariableForSave> bpmnVariables) throws Exception {
        Object selectedId = getSelectedId();
        return saveDataWithCompleteTask(selectedId, navigateTo, fieldData, completeTask, bpmnVariables);
    }

    private Object saveDataWithCompleteTask(Object selectedId, String navigateTo, List<FieldData> fieldData, Boolean completeTask,
            List<BpmnVariableForSave> bpmnVariables) throws Exception {
        // The save runs first, so a validation or save failure stops the method before the task is
        // completed.
        Object savedId = saveDataWithoutCompleteTask(selectedId, fieldData, bpmnVariables);
        if (Boolean.TRUE.equals(completeTask)) {
            completeTask(navigateTo, bpmnVariables);
        }
        return savedId;
    }

    private Object saveDataWithoutCompleteTask(Object selectedId, List<FieldData> fieldData,
            List<BpmnVariableForSave> bpmnVariables) throws Exception {
        executeValidators(selectedId, fieldData);
        List<FieldData> persistFieldData = FormUtils.filterSavableComponents(this, fieldData);
        selectedId = saveDataById(selectedId, persistFieldData);
        // Must come before saveBpmnVariables so the saved id is written with the other variables.
        // For example, a record saved with id 42 adds a variable named after selectedIdVariable
        // with the value 42. The list must accept additions.
        updateSelectedIdVariableValue(selectedId, bpmnVariables);
        saveBpmnVariables(bpmnVariables);
        executePostActionHandlers(selectedId, persistFieldData);
        return selectedId;
    }

    protected void updateSelectedIdVariableValue(Object selectedId, List<BpmnVariableForSave> bpmnVariables) {
        if (selectedIdVariable != null) {
            bpmnVariables.add(new BpmnVariableForSave(selectedIdVariable.getName(), selectedId));
        }
    }

    @Override
    public List<FieldData> loadData() {
        Object selectedId = getSelectedId();
        return loadData(selectedId);
    }

    @Override
    public Object deleteData(String navigateTo, List<BpmnVariableForSave> bpmnVariables) {
        Object selectedId = getSelectedId();
        // A null id is rejected before anything is deleted or any variable is written.
        if (selectedId == null) {
            throw new RuntimeException("Couldn't delete form data when id is null");
        }
        // The graph delete returns the id it was given, and the variables are written before the
        // task is completed.
        selectedId = deleteData(selectedId);
        saveBpmnVariables(bpmnVariables);
        completeTask(navigateTo, bpmnVariables);
        return selectedId;
    }

    public Object getSelectedId() {
        return selectedIdVariable != null ? selectedIdVariable.getValue() : null;
    }

    public String getSelectedIdVariableName() {
        return selectedIdVariable != null ? selectedIdVariable.getName() : null;
    }

}
