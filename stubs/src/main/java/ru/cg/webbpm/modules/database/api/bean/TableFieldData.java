/* Stand-in for the platform's TableFieldData: a column with a value (equal when both are equal). */
package ru.cg.webbpm.modules.database.api.bean;

import java.util.Objects;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public class TableFieldData {

    private final EntityColumn field;
    private final Object data;

    public TableFieldData(EntityColumn field, Object data) {
        this.field = field;
        this.data = data;
    }

    public EntityColumn getField() {
        return field;
    }

    public Object getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TableFieldData)) {
            return false;
        }
        TableFieldData that = (TableFieldData) o;
        return Objects.equals(field, that.field) && Objects.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(field, data);
    }

    @Override
    public String toString() {
        return field + "=" + data;
    }
}
