/*
 * Bean for one column value in an editable one-to-many row. It records the component and column
 * the value belongs to, the raw and formatted value, and the name and business value used in
 * notifications. Every field is public and also has a matching getter and setter, so it can be
 * read or written either way. EditableOneToManyFieldRow groups these beans into rows.
 */
package model.complex.editableonetomany;

import ru.cg.webbpm.modules.webkit.annotations.Model;

/**
 * Значение столбца
 */
@Model
public class EditableOneToManyFieldData {

    /**
     * GUID компонента
     */
    public String componentGuid;
    /**
     * Название колонки
     */
    public String columnName;

    /**
     * Значение
     */
    public Object value;

    /**
     * Форматированное значение
     */
    public Object formattedValue;

    /**
     * Название объекта для нотификаций
     */
    public String objectName;

    /**
     * "Бизнес"-значение объекта для нотификаций
     */
    public String businessValue;

    /**
     * The empty constructor leaves every field null, so the bean can be filled afterwards through
     * its setters or public fields.
     */
    public EditableOneToManyFieldData() {
    }

    /**
     * Sets every field except formattedValue, which stays null until setFormattedValue is called
     * or the field is assigned directly.
     */
    public EditableOneToManyFieldData(String componentGuid, String columnName, Object value, String objectName, String businessValue) {
        this.componentGuid = componentGuid;
        this.columnName = columnName;
        this.value = value;
        this.objectName = objectName;
        this.businessValue = businessValue;
    }

    public String getComponentGuid() {
        return componentGuid;
    }

    public void setComponentGuid(String componentGuid) {
        this.componentGuid = componentGuid;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getFormattedValue() {
        return formattedValue;
    }

    public void setFormattedValue(Object formattedValue) {
        this.formattedValue = formattedValue;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getBusinessValue() {
        return businessValue;
    }

    public void setBusinessValue(String businessValue) {
        this.businessValue = businessValue;
    }
}
