/* Stand-in for the platform's AggregateFuncField: an aggregate over one column, or COUNT over a list of columns. */
package ru.cg.webbpm.modules.database.bean.entity_graph;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import ru.cg.webbpm.modules.database.bean.AggregationFunction;

public class AggregateFuncField {

    private final EntityColumn entityColumn;
    private final List<EntityColumn> multiColumnEntities;
    private final AggregationFunction aggregationFunction;

    public AggregateFuncField(EntityColumn entityColumn, AggregationFunction aggregationFunction) {
        this.entityColumn = entityColumn;
        this.multiColumnEntities = null;
        this.aggregationFunction = aggregationFunction;
    }

    public AggregateFuncField(List<EntityColumn> multiColumnEntities, AggregationFunction aggregationFunction) {
        this.entityColumn = null;
        this.multiColumnEntities = multiColumnEntities;
        this.aggregationFunction = aggregationFunction;
    }

    /** The single column; null for the multi-column form. */
    public EntityColumn getEntityColumn() {
        return entityColumn;
    }

    /** The columns of the multi-column form; null for the single-column form. */
    public List<EntityColumn> getMultiColumnEntities() {
        return multiColumnEntities;
    }

    public AggregationFunction getAggregationFunction() {
        return aggregationFunction;
    }

    /** The multi-column list as text, e.g. "a.b#c.d"; used as the SQL alias of the aggregate. */
    public String toStringEntityColumns() {
        return multiColumnEntities == null ? String.valueOf(entityColumn)
                : multiColumnEntities.stream().map(EntityColumn::toString).collect(Collectors.joining("#"));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AggregateFuncField)) {
            return false;
        }
        AggregateFuncField that = (AggregateFuncField) o;
        return Objects.equals(entityColumn, that.entityColumn)
                && Objects.equals(multiColumnEntities, that.multiColumnEntities)
                && aggregationFunction == that.aggregationFunction;
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityColumn, multiColumnEntities, aggregationFunction);
    }
}
