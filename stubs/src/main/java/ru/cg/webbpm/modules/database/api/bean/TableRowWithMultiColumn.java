/* Stand-in for the platform's TableRowWithMultiColumn: a row keyed by lists of columns (multi-column aggregates). */
package ru.cg.webbpm.modules.database.api.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public class TableRowWithMultiColumn {

    private final Map<List<EntityColumn>, Object> columnToDataMap = new HashMap<>();

    public void put(List<EntityColumn> columns, Object value) {
        columnToDataMap.put(columns, value);
    }

    public Map<List<EntityColumn>, Object> getColumnToDataMap() {
        return columnToDataMap;
    }
}
