/*
 * Keeps the active tab heading in a BPMN string variable. Saving overwrites the variable's value,
 * and reading returns its current value, which is the last saved heading or whatever the variable
 * already held.
 */
package custom.tab;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariable;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

/** Хранит в свормированной переменной состояние вкладок -- выбранную строку */
public class TabContainerStateVariableService implements TabContainerStateService {
    /**
     * Required, since both methods read or write through it.
     */
    @NotNull
    public BpmnVariable<String> variable;

    @Override
    public void saveActiveTabHeading(final String activeTabHeading) {
        variable.setValue(activeTabHeading);
    }

    @Override
    public String getLastActiveTabHeading() {
        return variable.getValue();
    }
}
