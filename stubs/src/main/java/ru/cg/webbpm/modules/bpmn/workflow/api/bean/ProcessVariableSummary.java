/* Stand-in for the platform's type: ru.cg.webbpm.modules.bpmn.workflow.api.bean.ProcessVariableSummary, a variable of a process instance. */
package ru.cg.webbpm.modules.bpmn.workflow.api.bean;

public class ProcessVariableSummary {

    private final String name;
    private final Object newValue;

    public ProcessVariableSummary(String name, Object newValue) {
        this.name = name;
        this.newValue = newValue;
    }

    public String getName() {
        return name;
    }

    /**
     * The variable's current value.
     */
    public Object getNewValue() {
        return newValue;
    }
}
