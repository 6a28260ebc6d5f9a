/*
 * Editable grid column that shows one DATETIME entity column as a string cell value. start creates
 * a date converter. extractValueForLoad uses it to turn the stored Date into the cell string, and
 * convertValueForSave uses it to turn the edited string back into a Date. Load, save and sort all
 * use only idColumn, which also supplies the description's Java type.
 */
package component.editablegrid.columns;

import component.field.dataconvert.DateValueConverter;
import component.grid.columns.LoadableGridColumn;
import component.grid.columns.SavableGridColumn;
import component.grid.columns.SortableGridColumn;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;

public class DateTimePickerGridColumn extends EditableGridColumn
        implements LoadableGridColumn<String>, SavableGridColumn<String>, SortableGridColumn {

    @GraphSource(GridGraphSource.class)
    @TypedColumn(colTypes = EntityColumnType.DATETIME)
    public EntityColumn idColumn;

    private DateValueConverter idConverter;

    @Override
    protected void start() {
        super.start();

        // The converter is set in start, so load and save must not run before start.
        idConverter = new DateValueConverter();
    }

    @Override
    public Set<EntityColumn> getEntityColumnsForLoad() {
        return Collections.singleton(idColumn);
    }

    @Override
    public String extractValueForLoad(Map<EntityColumn, Object> columnToDataMap) {
        // The cast throws ClassCastException if the row holds something other than a
        // java.util.Date for this column. A missing value arrives as null.
        Date value = (Date) columnToDataMap.get(idColumn);

        return idConverter.convertValueForLoad(value);
    }

    @Override
    public Map<EntityColumn, Object> convertValueForSave(String value) {
        // The string is parsed to a Date by the converter. Any null it returns is saved as a null
        // column value, since singletonMap allows it.
        Date convertedValue = idConverter.convertValueForSave(value);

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
