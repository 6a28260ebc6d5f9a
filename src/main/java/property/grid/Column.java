/*
 * Common view of a column: its main field, every entity column it reads, its display name, its
 * aggregation function and three formatters.
 */
package property.grid;

import java.util.Collection;

import ru.cg.webbpm.modules.database.bean.AggregationFunction;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public interface Column {

    EntityColumn getField();

    String getDisplayName();

    Collection<EntityColumn> getEntityColumns();

    AggregationFunction getAggregationFunction();

    Formatter<?, ?> getFormatter();

    Formatter<?, ?> getAggregationFormatter();

    Formatter<?, ?> getExportFormatter();
}
