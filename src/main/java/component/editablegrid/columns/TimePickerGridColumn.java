/*
 * Editable grid column that shows one DATETIME entity column as a time-of-day string. A time
 * converter created in start turns the stored java.sql.Time into the cell string on load and
 * parses the edited string back into a Time on save. Load, save and sort use only idColumn, which
 * also reports the Java type.
 */
package component.editablegrid.columns;

import component.field.dataconvert.TimeValueConverter;
import component.grid.columns.LoadableGridColumn;
import component.grid.columns.SavableGridColumn;
import component.grid.columns.SortableGridColumn;

import java.sql.Time;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;

public class TimePickerGridColumn extends EditableGridColumn
        implements LoadableGridColumn<String>, SavableGridColumn<String>, SortableGridColumn {

    @GraphSource(GridGraphSource.class)
    @TypedColumn(colTypes = EntityColumnType.DATETIME)
    public EntityColumn idColumn;

    private TimeValueConverter idConverter;

    @Override
    protected void start() {
        super.start();

        // The converter is set in start, so load and save calls before start would find it null.
        this.idConverter = new TimeValueConverter();
    }

    @Override
    public Set<EntityColumn> getEntityColumnsForLoad() {
        return Collections.singleton(idColumn);
    }

    @Override
    public String extractValueForLoad(Map<EntityColumn, Object> columnToDataMap) {
        // The cast requires java.sql.Time. A plain java.util.Date or Timestamp in the row would
        // throw ClassCastException here.
        Time value = (Time) columnToDataMap.get(idColumn);

        return idConverter.convertValueForLoad(value);
    }

    @Override
    public Map<EntityColumn, Object> convertValueForSave(String value) {
        // The string is parsed to a Time by the converter, and a null result is saved as a null
        // column value.
        Time convertedValue = idConverter.convertValueForSave(value);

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
