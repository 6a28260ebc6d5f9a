/*
 * Serializable combo-box option with a raw id, an optional business id, a label, validity and
 * hidden flags and an optional drop-down label; the shorter constructors delegate to the
 * five-argument one.
 */
package model;

import java.io.Serializable;

import ru.cg.webbpm.modules.webkit.annotations.Model;

/**
 * Класс, описывающий комбобокс
 */
@Model
public class ComboBoxModel implements Serializable {

    /**
     * Explicit serial version id that Java serialization uses to check that a stream matches this
     * class.
     */
    private static final long serialVersionUID = 8413342870093599650L;

    public Object id;
    public Object businessId;
    public String label;
    public boolean valid;

    /**
     * No constructor sets this, so it starts false and changes only through setHidden or direct
     * field access.
     */
    public boolean hidden;

    public String dropDownLabel;

    /**
     * Defaults businessId and dropDownLabel to null and valid to true.
     */
    public ComboBoxModel(Object id, String label) {
        this(id, null, label, true, null);
    }

    public ComboBoxModel(Object id, Object businessId,
                         String label, boolean valid) {
        this(id, businessId, label, valid, null);
    }

    public ComboBoxModel(Object id, Object businessId,
                         String label, boolean valid, String dropDownLabel) {

        this.id = id;
        this.businessId = businessId;
        this.label = label;
        this.valid = valid;
        this.dropDownLabel = dropDownLabel;
    }

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public Object getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Object businessId) {
        this.businessId = businessId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
