/*
 * One radio option: two ids of any type, id and businessId, plus a display label. All three are
 * set by the single constructor and read through getters.
 */
package model;

import ru.cg.webbpm.modules.webkit.annotations.Model;

/**
 * Класс, описывающий вариант радиокнопки
 */
@Model
public class RadioButtonModel {

    public Object id;
    public Object businessId;
    public String label;

    public RadioButtonModel(Object id, Object businessId, String label) {
        this.id = id;
        this.businessId = businessId;
        this.label = label;
    }

    public Object getId() {
        return id;
    }

    public Object getBusinessId() {
        return businessId;
    }

    public String getLabel() {
        return label;
    }
}
