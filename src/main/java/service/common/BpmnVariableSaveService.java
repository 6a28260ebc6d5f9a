/*
 * Turns client-side BPMN variables into the workflow module's save beans, converting each value
 * according to its variable definition. For a task instance, it fetches the process variable
 * definitions once and then walks the variables in order. Each one gets a converter chosen from
 * its definition, or keeps its raw value when no converter is returned. The output list matches
 * the input list in order and size.
 */
package service.common;

import bpmn.BpmnEnabledCondition;

import component.field.dataconvert.BpmnVariableConverterProvider;
import component.field.dataconvert.DataConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Service;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.ProcessService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

@Service
@Conditional(BpmnEnabledCondition.class)
public class BpmnVariableSaveService extends Behavior {

    @Autowired
    private ProcessService processService;

    public List<BpmnVariableForSave> convertVariablesForSave(Long taskInstanceId,
                                                                       List<model.BpmnVariableForSave> bpmnVariables) {
        // Fetched once per call and keyed by variable name, so each variable's lookup does not
        // query the process again.
        Map<String, String> variableDefinitions = processService.getProcessVariablesDefinition(taskInstanceId);
        List<BpmnVariableForSave> variables = new ArrayList<>();
        for (model.BpmnVariableForSave variable : bpmnVariables) {
            String variableName = variable.getName();
            // The definition string for the variable's name selects the converter.
            DataConverter dataConverter = BpmnVariableConverterProvider.getConverter(variableDefinitions.get(variableName));
            // A null converter means the value is saved exactly as received.
            Object variableValue = dataConverter == null
                    ? variable.getValue()
                    : dataConverter.convertValueForSave(variable.getValue());
            variables.add(new BpmnVariableForSave(variableName, variableValue));
        }
        return variables;
    }
}
