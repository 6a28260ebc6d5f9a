/*
 * A form service that writes no records of its own. Saving either completes the current task or
 * stores BPMN variables through inherited helpers. Both loadData overloads return an empty list,
 * and deleting by navigation completes the task.
 */
package service.container;

import java.util.Collections;
import java.util.List;

import model.BpmnVariableForSave;
import model.FieldData;

import org.springframework.transaction.annotation.Transactional;

public class VariableFormService extends AbstractBpmnFormService {
    @Override
    @Transactional
    public Object saveData(String navigateTo, List<FieldData> fieldDataList, Boolean completeTask, List<BpmnVariableForSave> variables) throws Exception {
        // Boolean.TRUE.equals treats a null completeTask as false, so a null value only saves the
        // variables.
        if (Boolean.TRUE.equals(completeTask)) {
            completeTask(navigateTo, variables);
        } else {
            saveBpmnVariables(variables);
        }
        executePostActionHandlers(null, fieldDataList);
        return -1L;
    }

    @Override
    public List<FieldData> loadData() {
        return Collections.emptyList();
    }

    @Override
    public List<FieldData> loadData(Object recordId) {
        return Collections.emptyList();
    }

    @Override
    public Object deleteData(Object recordId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object deleteData(String navigateTo, List<BpmnVariableForSave> variables) {
        // Completes the task with the given variables rather than removing any data.
        completeTask(navigateTo, variables);
        return -1L;
    }

    @Override
    public Object parseId(String id) {
        throw new UnsupportedOperationException();
    }
}
