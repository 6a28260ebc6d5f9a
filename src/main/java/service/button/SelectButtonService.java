package service.button;

import java.util.List;

import model.BpmnVariableForSave;

/**
 * Button service for complete task with result of selection object.
 */
public interface SelectButtonService
{
    /**
     * Must be called before the list variant, which depends on the converter set up here.
     */
    void start();
    /**
     * Completes given task with completion of bpmn variable.
     *
     * @param currentTaskId Id of completed task.
     */
    void selectAndCompleteTask(Long currentTaskId, Object selectedObject, String navigateTo, List<BpmnVariableForSave> bpmnVariables);

    /**
     * Completes given task with completion of bpmn variable.
     *
     * @param currentTaskId Id of completed task.
     */
    void selectListAndCompleteTask(Long currentTaskId, Object[] selectedObjects, String navigateTo, List<BpmnVariableForSave> bpmnVariables);
}
