/*
 * Supplies a string by reading the bound BPMN variable's current value, so each call reflects
 * whatever the variable holds at that moment.
 */
package ru.cg.webbpm.packages.base.property;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariable;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class BpmnStringValue implements StringValue {

    @NotNull
    public BpmnVariable<String> variable;

    @Override
    public String get() {
        return variable.getValue();
    }
    
}
