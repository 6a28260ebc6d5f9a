/*
 * Shared logic for grid columns whose cell value is a map of named parts, each bound to an entity
 * column through getColumnsMapping. Load reads every mapped column and converts it with a
 * converter picked by that column's type. Save writes back only getIdColumn, taken from the map's
 * "id" entry. Subclasses supply the id column and the mapping.
 */
package component.editablegrid.columns;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.DataConverterProvider;
import component.grid.columns.LoadableGridColumn;
import component.grid.columns.SavableGridColumn;
import component.grid.columns.SortableGridColumn;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public abstract class ComplexEditableGridColumn extends EditableGridColumn
        implements LoadableGridColumn<Map<String, Object>>, SavableGridColumn<Map<String, Object>>, SortableGridColumn {

    @Override
    public Set<EntityColumn> getEntityColumnsForLoad() {
        // Only the mapped columns are requested. Collecting into a set fetches a column once even
        // if two keys map to it.
        return getColumnsMapping().entrySet().stream()
                .map(Map.Entry::getValue)
                .collect(Collectors.toSet());
    }

    @Override
    public Map<String, Object> extractValueForLoad(Map<EntityColumn, Object> columnToDataMap) {
        EntityColumn idColumn = getIdColumn();

        // A null id makes the whole cell null instead of a map of nulls. For example, a row with
        // id null and label "x" loads as null.
        if (columnToDataMap.get(idColumn) == null) {
            return null;
        }

        Map<String, Object> valueForLoad = new HashMap<>();

        for (Map.Entry<String, EntityColumn> columnEntry : getColumnsMapping().entrySet()) {
            String key = columnEntry.getKey();
            EntityColumn entityColumn = columnEntry.getValue();

            // A converter is chosen for each column's type, so id, label and business id can each
            // convert differently on load.
            DataConverter converter = DataConverterProvider.getDataConverter(entityColumn.getType());
            Object convertedValue = converter.convertValueForLoad(columnToDataMap.get(entityColumn));

            valueForLoad.put(key, convertedValue);
        }

        return valueForLoad;
    }

    @Override
    public Map<EntityColumn, Object> convertValueForSave(Map<String, Object> value) {
        EntityColumn idColumn = getIdColumn();

        if (value == null) {
            // A cleared cell is saved as a null id with no converter call. singletonMap permits
            // the null value.
            return Collections.singletonMap(idColumn, null);
        }

        DataConverter converter = DataConverterProvider.getDataConverter(idColumn.getType());
        // Only the "id" entry is saved, and the label and business id are ignored. A map without
        // "id" passes null to the converter.
        Object convertedValue = converter.convertValueForSave(value.get("id"));

        return Collections.singletonMap(idColumn, convertedValue);
    }

    @Override
    public abstract EntityColumn getIdColumn();

    public abstract Map<String, EntityColumn> getColumnsMapping();
}
