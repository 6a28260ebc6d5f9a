package model.grid;

import java.util.HashMap;

/**
 * Aggregation results keyed by column name, one value per aggregated column.
 */
public class GridColumnAggregationValues extends HashMap<String, Object> {
    //ключ - имя колонки
    //значение - значение агрегации
}
