/*
 * Contract for form services. One save path is driven by navigation and optional task completion,
 * the other by an explicit record id; load, delete and id parsing complete it. afterSave returns
 * the saved id unchanged unless overridden.
 */
package service.container;

import java.util.List;

import model.BpmnVariableForSave;
import model.FieldData;

public interface FormService {

    Object saveData(String navigateTo, List<FieldData> fieldData, Boolean completeTask, List<BpmnVariableForSave> bpmnVariables) throws Exception;

    Object saveData(Object id, List<FieldData> fieldData) throws Exception;

    default Object afterSave(Object savedMainRecordId) {
        return savedMainRecordId;
    }

    List<FieldData> loadData();

    List<FieldData> loadData(Object selectedId);

    Object deleteData(Object selectedId);

    Object deleteData(String navigateTo, List<BpmnVariableForSave> bpmnVariables);

    Object parseId(String idString);

}
