/*
 * Completes a BPMN user task after a selection, storing the selected value or values under the
 * configured variable's name and then asking the navigation service to complete the task in the
 * current process instance. start must run before selectListAndCompleteTask, because it builds the
 * list converter that path uses. The single-value path adds its variable to the caller's list
 * instead.
 */
package service.button;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.ListConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import model.BpmnVariableForSave;

import org.springframework.beans.factory.annotation.Autowired;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariable;
import ru.cg.webbpm.modules.bpmn.workflow.api.BpmnContext;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import service.ProcessNavigationService;

/**
 * {@link SelectButtonService} default implementation.
 */
public class SelectButtonServiceImpl implements SelectButtonService{

    @Autowired
    private ProcessNavigationService processNavigationService;

    @Autowired
    private BpmnContext bpmnContext;

    @NotNull
    public BpmnVariable<?> bpmnVariable;

    @NotNull
    public DataConverter<Object,Object> dataConverter;

    private ListConverter<Object,Object> listConverter;


    /**
     * The list converter wraps the configured converter for the list path; a single value is
     * converted once, by the variable's declared type, when the task completes.
     */
    @Override
    public void start()
    {
        // Until this runs listConverter is null, so calling the list path earlier would throw a
        // NullPointerException.
        listConverter = new ListConverter<>();
        listConverter.dataConverter = dataConverter;
    }

    @Override
    public void selectAndCompleteTask(Long currentTaskId, Object selectedValue, String navigateTo, List<BpmnVariableForSave> bpmnVariables)
    {
        // The single value goes unconverted into the caller's own list, alongside any variables it
        // already holds.
        List<BpmnVariableForSave> variables = addBpmnVariable(bpmnVariables, selectedValue);
        processNavigationService.completeTask(bpmnContext.processInstanceId(), currentTaskId, navigateTo, variables);
    }

    @Override
    public void selectListAndCompleteTask(Long currentTaskId, Object[] selectedObjects, String navigateTo, List<BpmnVariableForSave> bpmnVariables)
    {
        List<Object> convertedVariableValues = listConverter.convertValueForSave(Arrays.asList(selectedObjects));
        // The list is converted here, element by element, so the variable's save must not convert
        // it again.
        processNavigationService.completeTask(bpmnContext.processInstanceId(), currentTaskId, navigateTo, bpmnVariables,
                Collections.singletonList(new ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave(
                        bpmnVariable.getName(), convertedVariableValues)));
    }


    private List<BpmnVariableForSave> addBpmnVariable(List<BpmnVariableForSave> bpmnVariables, Object variableValue)
    {
        // The passed list is changed in place and returned, so it must be mutable; with an
        // unmodifiable list add would throw.
        bpmnVariables.add(new BpmnVariableForSave(bpmnVariable.getName(), variableValue));
        return bpmnVariables;
    }

}
