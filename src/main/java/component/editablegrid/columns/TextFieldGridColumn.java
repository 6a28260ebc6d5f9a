/*
 * Editable grid column bound to one STRING or ENUM entity column, with a string cell value. A
 * string converter created in start handles the value on load and on save. Load, save and sort use
 * only idColumn, and getIdColumn gives the Java type name reported in the inherited description.
 * TextAreaGridColumn inherits all of this.
 */
package component.editablegrid.columns;

import component.field.dataconvert.StringValueConverter;
import component.grid.columns.LoadableGridColumn;
import component.grid.columns.SavableGridColumn;
import component.grid.columns.SortableGridColumn;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;

public class TextFieldGridColumn extends EditableGridColumn
        implements LoadableGridColumn<String>, SavableGridColumn<String>, SortableGridColumn {

    @TypedColumn(colTypes = {EntityColumnType.STRING, EntityColumnType.ENUM})
    @GraphSource(GridGraphSource.class)
    public EntityColumn idColumn;

    private StringValueConverter idConverter;

    @Override
    protected void start() {
        super.start();

        // The converter is created in start, so load and save calls must not come before start.
        this.idConverter = new StringValueConverter();
    }

    @Override
    public Set<EntityColumn> getEntityColumnsForLoad() {
        return Collections.singleton(idColumn);
    }

    @Override
    public String extractValueForLoad(Map<EntityColumn, Object> columnToDataMap) {
        // The cast throws ClassCastException if the row holds a non-String value, such as an enum
        // object, for this column.
        String value = (String) columnToDataMap.get(idColumn);
        return idConverter.convertValueForSave(value);
    }

    @Override
    public Map<EntityColumn, Object> convertValueForSave(String value) {
        String convertedValue = idConverter.convertValueForSave(value);

        // The save is limited to idColumn. A null converted value is kept, since singletonMap
        // accepts it.
        return Collections.singletonMap(idColumn, convertedValue);
    }

    @Override
    protected EntityColumn getIdColumn() {
        return idColumn;
    }

    @Override
    public EntityColumn getEntityColumnForSort() {
        return this.idColumn;
    }
}
