/* Stand-in for the platform's TableRow: one loaded row, column -> value. */
package ru.cg.webbpm.modules.database.api.bean;

import java.util.HashMap;
import java.util.Map;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public class TableRow {

    private final Map<EntityColumn, Object> columnToDataMap = new HashMap<>();

    public void put(EntityColumn column, Object value) {
        columnToDataMap.put(column, value);
    }

    /** The value of the column; null for a missing or null column. */
    @SuppressWarnings("unchecked")
    public <T> T get(EntityColumn column) {
        return column == null ? null : (T) columnToDataMap.get(column);
    }

    /** The live, mutable map. */
    public Map<EntityColumn, Object> getColumnToDataMap() {
        return columnToDataMap;
    }
}
