/*
 * Pairs a business process to start, marked NotNull, with an array of variables and their values
 * whose editor entry is annotated DependsOn.
 */
package model;

import ru.cg.webbpm.modules.bpmn.beans.process.BusinessProcess;
import ru.cg.webbpm.modules.bpmn.beans.variable.VariableWithValue;
import ru.cg.webbpm.modules.standard_annotations.editor.DependsOn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class ProcessWithVariables {

    @NotNull
    public BusinessProcess businessProcessToStart;

    @DependsOn
    public VariableWithValue[] variables;
}
