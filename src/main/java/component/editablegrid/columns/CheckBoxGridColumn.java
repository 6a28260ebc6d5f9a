/*
 * Editable grid column bound to one boolean entity column. start creates the converter that
 * extractValueForLoad and convertValueForSave use to translate between the raw column value and
 * the cell value. Load, save and sort all use only idColumn. Through getIdColumn, the same column
 * supplies the Java type name in the column description.
 */
package component.editablegrid.columns;

import component.field.dataconvert.BooleanValueConverter;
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

public class CheckBoxGridColumn extends EditableGridColumn
        implements LoadableGridColumn<Boolean>, SavableGridColumn<Boolean>, SortableGridColumn {

    @TypedColumn(colTypes = EntityColumnType.BOOLEAN)
    @GraphSource(GridGraphSource.class)
    public EntityColumn idColumn;

    private BooleanValueConverter idConverter;

    @Override
    protected void start() {
        super.start();

        // The converter is created in start, not at field declaration, so load or save calls made
        // before start would meet a null converter.
        idConverter = new BooleanValueConverter();
    }

    @Override
    public Set<EntityColumn> getEntityColumnsForLoad() {
        return Collections.singleton(idColumn);
    }

    @Override
    public Boolean extractValueForLoad(Map<EntityColumn, Object> columnToDataMap) {
        // The cast throws ClassCastException if the row holds a non-Boolean for this column. A
        // missing key gives null, which is passed to the converter.
        Boolean value = (Boolean) columnToDataMap.get(idColumn);

        return idConverter.convertValueForLoad(value);
    }

    @Override
    public Map<EntityColumn, Object> convertValueForSave(Boolean value) {
        Boolean convertedValue = idConverter.convertValueForSave(value);

        // singletonMap accepts a null value, so a converter result of null is written as a null
        // column value.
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
