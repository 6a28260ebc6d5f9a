/*
 * Base for editable grid columns. It adds the editable flag and the Java type name of the
 * subclass's id column to the description that GridColumn builds.
 */
package component.editablegrid.columns;

import component.grid.columns.GridColumn;
import component.grid.model.ColumnDescription;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public abstract class EditableGridColumn extends GridColumn {

    @NotNull
    public boolean editable;

    @Override
    public ColumnDescription getDescription() {
        ColumnDescription description = super.getDescription();
        description.editable = this.editable;
        description.javaType = getJavaType();
        return description;
    }

    /**
     * The default returns null, which leaves javaType null in the description. Typed subclasses
     * override it with their bound column.
     */
    protected EntityColumn getIdColumn() {
        return null;
    }

    private String getJavaType() {
        EntityColumn idColumn = getIdColumn();
        // A null column or a column with no type both give a null type name instead of throwing.
        Class<?> clazz = idColumn == null ? null : idColumn.getType();

        return clazz == null ? null : clazz.getTypeName();
    }
}
