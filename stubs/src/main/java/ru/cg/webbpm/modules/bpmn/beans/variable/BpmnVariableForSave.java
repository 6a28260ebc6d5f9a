/* Stand-in for the platform's type: ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave, a variable value to store. */
package ru.cg.webbpm.modules.bpmn.beans.variable;

public class BpmnVariableForSave {

    private final String name;
    private final Object value;

    public BpmnVariableForSave(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
