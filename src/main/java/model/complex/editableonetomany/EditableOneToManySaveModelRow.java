package model.complex.editableonetomany;

import java.util.ArrayList;
import java.util.List;

import model.FieldData;
import model.grid.RowStatus;

import ru.cg.webbpm.modules.webkit.annotations.Model;

/**
 * Строка для пересохранения: идентификатор, статус и значения полей формы
 */
@Model
public class EditableOneToManySaveModelRow {

    /**
     * Идентификатор строки; null у новой строки
     */
    private Long id;

    /**
     * Статус строки
     */
    private RowStatus rowStatus;

    /**
     * Значения полей формы; starts as an empty mutable list, so add can be called right away.
     */
    private List<FieldData> fieldDataList = new ArrayList<>();

    public EditableOneToManySaveModelRow() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public RowStatus getRowStatus() {
        return rowStatus;
    }

    public void setRowStatus(RowStatus rowStatus) {
        this.rowStatus = rowStatus;
    }

    /**
     * Returns the list itself, so changes made through it change the row.
     */
    public List<FieldData> getFieldDataList() {
        return fieldDataList;
    }

    /**
     * Replaces the list itself. Passing null makes getFieldDataList return null, and a later add
     * then throws.
     */
    public void setFieldDataList(List<FieldData> fieldDataList) {
        this.fieldDataList = fieldDataList;
    }
}
