/*
 * Pair of string maps that link a form to a list. The first map goes from a form element id to a
 * table field name. The second goes from that field name to a grid column name. A form element
 * therefore reaches its grid column by looking it up in both maps in turn.
 */
package model.complex.editableonetomany;

import java.util.Map;

import ru.cg.webbpm.modules.webkit.annotations.Model;

/**
 * Маппинг между формой и списком
 */
@Model
public class EditableOneToManyMapping {

    /**
     * Маппинг "идентификатор элемента формы" - "название поля таблицы"
     */
    public Map<String, String> formToColumnMapping;

    /**
     * Маппинг "название поля таблицы" - "название колонки"
     */
    public Map<String, String> columnToGridMapping;

    /**
     * Both maps stay null until they are set.
     */
    public EditableOneToManyMapping() {
    }

    /**
     * Stores both maps as given. Neither is copied, so later changes by the caller show through.
     */
    public EditableOneToManyMapping(Map<String, String> formToColumnMapping, Map<String, String> columnToGridMapping) {
        this.formToColumnMapping = formToColumnMapping;
        this.columnToGridMapping = columnToGridMapping;
    }

    public Map<String, String> getFormToColumnMapping() {
        return formToColumnMapping;
    }

    public void setFormToColumnMapping(Map<String, String> formToColumnMapping) {
        this.formToColumnMapping = formToColumnMapping;
    }

    public Map<String, String> getColumnToGridMapping() {
        return columnToGridMapping;
    }

    public void setColumnToGridMapping(Map<String, String> columnToGridMapping) {
        this.columnToGridMapping = columnToGridMapping;
    }
}
