/* Stand-in for the platform's type: ru.cg.webbpm.modules.bpmn.beans.variable.VariableWithValue, a variable paired with a configured value. */
package ru.cg.webbpm.modules.bpmn.beans.variable;

public class VariableWithValue {

    public BpmnVariable variable;

    public Object value;
}
