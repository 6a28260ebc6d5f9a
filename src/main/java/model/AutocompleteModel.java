/*
 * Autocomplete entry holding a raw id, an optional business id, a display label, a validity flag
 * and an optional drop-down label; the shorter constructors chain into the five-argument one,
 * filling in defaults.
 */
package model;

import ru.cg.webbpm.modules.webkit.annotations.Model;

/**
 * Класс, описывающий автокомплит
 */
@Model
public class AutocompleteModel {
    public Object id;
    public Object businessId;

    public String label;
    public boolean valid;

    public String dropDownLabel;

    /**
     * Passes a null businessId, so the entry ends up valid with no business id and no drop-down
     * label.
     */
    public AutocompleteModel(Object id, String label) {
        this(id, null, label);
    }

    /**
     * Marks the entry valid and leaves dropDownLabel null.
     */
    public AutocompleteModel(Object id, Object businessId, String label) {
        this(id, businessId, label, true, null);
    }

    /**
     * Like the three-argument form, but lets the caller mark the entry invalid; dropDownLabel
     * stays null.
     */
    public AutocompleteModel(Object id, Object businessId,
                             String label, boolean valid) {
        this(id, businessId, label, valid, null);
    }

    public AutocompleteModel(Object id, Object businessId,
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

    public boolean getValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
