/*
 * Row of an editable one-to-many list, held as a list of per-column EditableOneToManyFieldData
 * values.
 */
package model.complex.editableonetomany;

import java.util.ArrayList;
import java.util.List;

import ru.cg.webbpm.modules.webkit.annotations.Model;

/**
 * Строка данных (сообщение)
 */
@Model
public class EditableOneToManyFieldRow {

    /**
     * Контейнер значений колонок
     */
    public List<EditableOneToManyFieldData> data;

    /**
     * Starts with an empty mutable list, so values can be appended without a null check.
     */
    public EditableOneToManyFieldRow() {
        this.data = new ArrayList<>();
    }

    /**
     * Keeps the given list itself, not a copy. A null argument leaves data null.
     */
    public EditableOneToManyFieldRow(List<EditableOneToManyFieldData> data) {
        this.data = data;
    }

    public List<EditableOneToManyFieldData> getData() {
        return data;
    }

    public void setData(List<EditableOneToManyFieldData> data) {
        this.data = data;
    }
}
