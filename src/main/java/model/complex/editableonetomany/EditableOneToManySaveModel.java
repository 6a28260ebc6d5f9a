/*
 * Model for saving editable one-to-many rows. It pairs the id of the form that holds the table
 * with the rows to move.
 */
package model.complex.editableonetomany;

import java.util.List;

import ru.cg.webbpm.modules.webkit.annotations.Model;

/**
 * Unlike the other models in this package, its fields are private, so they are reached only
 * through the getters and setters.
 */
@Model
public class EditableOneToManySaveModel {

    /**
     * Идентификатор формы, в которой находится таблица
     */
    private String formId;

    /**
     * Перекладываемые строки
     */
    private List<EditableOneToManySaveModelRow> rows;

    public EditableOneToManySaveModel() {
    }

    /**
     * Keeps the given rows list itself, without copying it.
     */
    public EditableOneToManySaveModel(String formId, List<EditableOneToManySaveModelRow> rows) {
        this.formId = formId;
        this.rows = rows;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public List<EditableOneToManySaveModelRow> getRows() {
        return rows;
    }

    public void setRows(List<EditableOneToManySaveModelRow> rows) {
        this.rows = rows;
    }
}
