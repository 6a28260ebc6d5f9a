/*
 * One choice of a multi-value field: an id of any type and its label. Both are set only in the
 * constructor and read through getters.
 */
package model;

import ru.cg.webbpm.modules.webkit.annotations.Model;

/**
 * Класс, описывающий значение поля с несколькими значениями
 */
@Model
public class MultiValueFieldModel {

    public Object id;
    public String label;

    public MultiValueFieldModel(Object id, String label) {
        this.id = id;
        this.label = label;
    }

    public Object getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
