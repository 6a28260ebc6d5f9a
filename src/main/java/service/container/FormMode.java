/*
 * Modes for a form service; BPMN mode makes FormServiceImpl require and show selectedIdVariable.
 */
package service.container;

import ru.cg.webbpm.modules.webkit.annotations.Model;

@Model
public enum FormMode {

    BPMN,
    SIMPLE
    ;

}
