/*
 * Editable grid column for a fixed set of options, bound to one STRING or ENUM entity column and
 * carrying a plain string cell value. A string converter created in start is used for both load
 * and save. Load, save and sort use only idColumn, which also gives the description's Java type.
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

public class StaticComboBoxGridColumn extends EditableGridColumn
        implements LoadableGridColumn<String>, SavableGridColumn<String>, SortableGridColumn {

    @TypedColumn(colTypes = {EntityColumnType.STRING, EntityColumnType.ENUM})
    @GraphSource(GridGraphSource.class)
    public EntityColumn idColumn;

    private StringValueConverter idConverter;

    @Override
    protected void start() {
        super.start();

        // The converter is created in start, so load and save calls must come after start.
        this.idConverter = new StringValueConverter();
    }

    @Override
    public Set<EntityColumn> getEntityColumnsForLoad() {
        return Collections.singleton(idColumn);
    }

    @Override
    public String extractValueForLoad(Map<EntityColumn, Object> columnToDataMap) {
        // The cast throws ClassCastException for a non-String value, such as a raw enum object in
        // the row.
        String value = (String) columnToDataMap.get(idColumn);
        return idConverter.convertValueForSave(value);
    }

    @Override
    public Map<EntityColumn, Object> convertValueForSave(String value) {
        String convertedValue = idConverter.convertValueForSave(value);

        // A single-entry map keeps the save to this one column. A null cell value is passed
        // through the converter and may be saved as null.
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
