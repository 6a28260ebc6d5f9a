package model;

import ru.cg.webbpm.modules.webkit.annotations.Model;

/**
 * A process variable sent by the client: its name and raw value, converted to the variable's
 * declared type before it is stored.
 */
@Model
public class BpmnVariableForSave {

    public String name;
    /**
     * Typed Object, so it holds whatever value the client sent. No type is checked here.
     */
    public Object value;

    public BpmnVariableForSave() {
    }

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
