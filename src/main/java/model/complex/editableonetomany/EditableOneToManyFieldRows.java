/*
 * Wraps the list of EditableOneToManyFieldRow objects that are sent for re-saving.
 */
package model.complex.editableonetomany;

import java.util.List;

import ru.cg.webbpm.modules.webkit.annotations.Model;

/**
 * Список строк данных для пересохранения
 */
@Model
public class EditableOneToManyFieldRows {

    /**
     * Строки
     */
    public List<EditableOneToManyFieldRow> rows;

    /**
     * Leaves rows null, unlike the row class, which starts with an empty list.
     */
    public EditableOneToManyFieldRows() {
    }

    /**
     * Stores the given list reference as is, without copying it.
     */
    public EditableOneToManyFieldRows(List<EditableOneToManyFieldRow> rows) {
        this.rows = rows;
    }

    public List<EditableOneToManyFieldRow> getRows() {
        return rows;
    }

    public void setRows(List<EditableOneToManyFieldRow> rows) {
        this.rows = rows;
    }
}
