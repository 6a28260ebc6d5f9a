/*
 * Editable grid column bound to one NUMERIC entity column. A number converter created in start
 * translates the value on load through extractValueForLoad and on save through
 * convertValueForSave. Load, save and sort use only idColumn, and getIdColumn feeds the column's
 * Java type name into the inherited description.
 */
package component.editablegrid.columns;

import component.field.dataconvert.NumberValueConverter;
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

public class NumberFieldGridColumn extends EditableGridColumn implements LoadableGridColumn<Number>,
        SavableGridColumn<Number>, SortableGridColumn {

    @GraphSource(GridGraphSource.class)
    @TypedColumn(colTypes = EntityColumnType.NUMERIC)
    public EntityColumn idColumn;

    private NumberValueConverter idConverter;

    @Override
    protected void start() {
        super.start();

        // The converter is created in start, so load or save calls before start would find it
        // null.
        this.idConverter = new NumberValueConverter();
    }

    @Override
    public Set<EntityColumn> getEntityColumnsForLoad() {
        return Collections.singleton(idColumn);
    }

    @Override
    public Number extractValueForLoad(Map<EntityColumn, Object> columnToDataMap) {
        // The cast throws ClassCastException for a non-Number value. A missing column value
        // arrives here as null.
        Number value = (Number) columnToDataMap.get(idColumn);

        return idConverter.convertValueForLoad(value);
    }

    @Override
    public Map<EntityColumn, Object> convertValueForSave(Number value) {
        // The converter's result, null included, becomes the single saved value for idColumn.
        Number convertedValue = idConverter.convertValueForSave(value);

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
