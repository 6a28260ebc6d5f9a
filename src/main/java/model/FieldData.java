/*
 * Pairs a component GUID with an arbitrary value; the setters return this so calls chain, e.g. new
 * FieldData().setComponentGuid(guid).setValue(v).
 */
package model;

import ru.cg.webbpm.modules.webkit.annotations.Model;

@Model
public class FieldData {

    public String componentGuid;
    public Object value;

    /**
     * Leaves both fields null until they are set.
     */
    public FieldData() {
    }

    public FieldData(String componentGuid, Object value) {
        this.componentGuid = componentGuid;
        this.value = value;
    }

    public String getComponentGuid() {
        return componentGuid;
    }

    public FieldData setComponentGuid(String componentGuid) {
        this.componentGuid = componentGuid;

        return this;
    }

    public Object getValue() {
        return value;
    }

    public FieldData setValue(Object value) {
        this.value = value;

        return this;
    }
}
