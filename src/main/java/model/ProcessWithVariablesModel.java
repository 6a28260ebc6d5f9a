/*
 * Behavior subclass that exposes one ProcessWithVariables, marked NotNull, through a public field
 * and a matching getter and setter.
 */
package model;

import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.annotations.Model;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

@Model
public class ProcessWithVariablesModel extends Behavior {

    @NotNull
    public ProcessWithVariables process;

    public ProcessWithVariables getProcess() {
        return process;
    }

    public void setProcess(ProcessWithVariables process) {
        this.process = process;
    }
}
