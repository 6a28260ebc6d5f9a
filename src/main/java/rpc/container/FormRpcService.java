package rpc.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.BpmnVariableForSave;
import model.FieldData;

import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.FormGraphSource;
import service.container.FormService;

/**
 * backend rpc service for form container
 * <p>You must remove fields, methods except method {@link #saveData} if you don't use this container</p>
 * <p>Or set property {@link #formService} in {@link #start} method if it extends form script</p>
 * <p>You can override method {@link #saveData} and add to the end:</p>
 * <pre>
 *    super.saveData()
 * </pre>
 * <p>as pattern if you need</p>
 *
 */

@SuppressWarnings("unused")
@RpcService
public class FormRpcService extends Behavior implements FormGraphSource {

    // Set service if given "start" method is overriden
    public FormService formService;


    /**
     * Saves data and executes the task with specified parameters.
     * This method might be called to execute the task;
     * for example when a task form is submitted by any button,
     * or when a user leaves current activity on BPMN-modeled workflow.
     *
     * @param navigateTo     navigation target
     * @param fieldData      form data to save
     * @param completeTask   whether the current task should be completed
     * @param bpmnVariables  process variables
     * @return              result of saving the record
     */
    @RpcCall
    public Object saveData(String navigateTo, FieldData[] fieldData,
                           Boolean completeTask, BpmnVariableForSave[] bpmnVariables) throws Exception {
        // Delegates to save so subclasses can override save and change the flow while saveData
        // stays the RPC entry point.
        return save(navigateTo, fieldData, completeTask, bpmnVariables);
    }

    /**
     * Saves data and executes the task, optionally modifying process variables for process flow logic.
     * This method might be called to execute the task;
     * for example when a task form is submitted by any button,
     * or when a user leaves current activity on BPMN-modeled workflow.
     *
     * @param navigateTo     navigation target
     * @param fieldData      form data to save
     * @param completeTask   whether the current task should be completed
     * @param bpmnVariables  process variables
     * @return              result of saving the record
     */
    protected Object save(String navigateTo, FieldData[] fieldData,
                          Boolean completeTask, BpmnVariableForSave[] bpmnVariables) throws Exception {
        // Form data goes as a fixed-size list, while variables go in a growable ArrayList, so the
        // service can add process variables. Null arrays throw before anything is saved.
        Object savedMainRecordId = formService.saveData(navigateTo, Arrays.asList(fieldData),completeTask,
            new ArrayList<>(Arrays.asList(bpmnVariables)));
        // afterSave gets the id of the main record that was just saved, and its result, not the
        // raw id, goes back to the client.
        return formService.afterSave(savedMainRecordId);
    }

    /**
     * Returns data loaded for already existing record.
     * @return form initial data
     */
    @RpcCall
    public List<FieldData> loadData() {
        // Loads the record tied to the current context; no id is passed.
        return formService.loadData();
    }


    /**
     * Saves data in silent mode: without executing task.
     * This method might be called when a user uses grid with modal forms or widgets opened by buttons
     * and saves data using modal form, or input data in a widget opened by button.
     *
     * @param idString           string representation of the record id
     * @param fieldData          form data to save
     * @return                   id of the record
     */
    @RpcCall
    public Object saveFormData(String idString, FieldData[] fieldData) throws Exception {
        // The id arrives as a string and is parsed by the form service, so the id type follows
        // that service.
        Object id = formService.parseId(idString);
        return formService.saveData(id, Arrays.asList(fieldData));
    }


    /**
     * Returns data loaded for already existing record.
     * This method might be called when a user loads data in widget or modal via selection button.
     *
     * @param idString the id of the record
     * @return form initial data
     */
    @RpcCall
    public List<FieldData> loadDataById(String idString) {
        // Same id parsing as saveFormData, so load and save agree on the record key.
        Object id = formService.parseId(idString);
        return formService.loadData(id);
    }


    /**
     * Deletes the record with given id.
     * @param idString the id of the record
     */
    @RpcCall
    public Object deleteDataById(String idString) {
        // Deletes by parsed id and does not complete any task, unlike deleteData.
        Object id = formService.parseId(idString);
        return formService.deleteData(id);
    }


    /**
     * Deletes the record corresponding to current task and completes the task.
     * @param navigateTo     navigation target
     * @param bpmnVariables  process variables
     */
    @RpcCall
    public Object deleteData(String navigateTo, BpmnVariableForSave[] bpmnVariables) {
        // Variables are copied into a growable ArrayList as in save; a null array throws before
        // deletion.
        return formService.deleteData(navigateTo, new ArrayList<>(Arrays.asList(bpmnVariables)));
    }

}
