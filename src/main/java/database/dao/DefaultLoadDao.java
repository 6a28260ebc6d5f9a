/*
 * Builds and runs jOOQ selects over an entity graph: the main node's aliased table joined to the
 * other nodes, narrowed by filter and graph conditions, then ordered and paged. Row loads, key
 * lookups, aggregate loads and row counts follow a chain of select, where, optional group by,
 * order by and limit steps. They differ in the select list and in how the fetched records become
 * rows. The public uniqueResult flag is read when selectByJooqColumns builds the select.
 */
package database.dao;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jooq.Condition;
import org.jooq.DSLContext;
import org.jooq.Field;
import org.jooq.Record;
import org.jooq.Result;
import org.jooq.SelectConnectByStep;
import org.jooq.SelectForUpdateStep;
import org.jooq.SelectHavingStep;
import org.jooq.SelectJoinStep;
import org.jooq.SelectLimitStep;
import org.jooq.SelectSelectStep;

import ru.cg.webbpm.modules.core.runtime.api.LocalizedException;
import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.bean.TableRowWithMultiColumn;
import ru.cg.webbpm.modules.database.api.dao.LoadDao;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;
import ru.cg.webbpm.modules.database.bean.QueryTable;
import ru.cg.webbpm.modules.database.bean.entity_graph.AggregateFuncField;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultEntityGraph;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultGraphNode;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public class DefaultLoadDao extends AbstractLoadDao<LoadOptions> implements LoadDao {
    /**
     * When true, selectByJooqColumns starts with selectDistinct, so duplicate result rows, such as
     * those produced by joins, collapse into one.
     */
    public boolean uniqueResult;

    public DefaultLoadDao() {
        super();
    }

    public DefaultLoadDao(DefaultEntityGraph graph, DSLContext dsl, DslProvider dslProvider) {
        super(graph, dsl, dslProvider);
    }

    @Override
    public List<TableRow> load(Set<EntityColumn> columns, LoadOptions loadOptions) {
        // The two-argument call always keeps graph conditions on.
        return load(columns, loadOptions, true);
    }

    @Override
    public List<TableRow> load(Set<EntityColumn> columns, LoadOptions loadOptions, boolean withGraphConditions) {
        // The main node's primary key fields are added to the caller's own set, so that set must
        // be mutable and keeps those columns after the call; fields already present are not
        // duplicated.
        if (loadOptions.isLoadPK()) {
            EntityColumn[] graphNodeTablePkFields = getGraphNodeTablePkFields(graph.getMainNode());
            if (graphNodeTablePkFields != null) {
                Collections.addAll(columns, graphNodeTablePkFields);
            }
        }
        SelectJoinStep<Record> selectStep = getColumnSelectStep(columns);
        List<Condition> whereConditions = Arrays.asList(getFilterCondition(loadOptions.getEntityFilterGroup()));
        // withGraphConditions decides whether buildWhereStep adds the graph conditions alongside
        // the filter condition.
        SelectConnectByStep<Record> joinStep = buildWhereStep(selectStep, whereConditions, withGraphConditions);
        SelectLimitStep<Record> limitStep = getOrderByStep(joinStep, loadOptions.getSortFields(), true);
        SelectForUpdateStep<Record> selectForUpdateStep = getSelectForUpdateStep(limitStep, loadOptions.getOffset(), loadOptions.getLimit());
        return recordListToTableFieldDataList(selectForUpdateStep.fetch(), columns);
    }

    @Override
    protected SelectJoinStep<Record> selectByJooqColumns(List<Field<?>> fieldList) {
        SelectSelectStep<Record> select = uniqueResult ? getDsl().selectDistinct(fieldList) : getDsl().select(fieldList);
        DefaultGraphNode mainNode = graph.getMainNode();
        SelectJoinStep<Record> selectJoinStep = select.from(getTableWithAlias(mainNode));
        // Joins for the other graph nodes are added to this same step, starting from the main
        // node's index in getMatrix().
        addJoins(selectJoinStep, graph.getMainNodeIndex(), -1, getMatrix());
        return selectJoinStep;
    }

    @Override
    public TableRow loadAggregations(Set<AggregateFuncField> aggregateFuncFields, LoadOptions loadOptions) {
        // No group by is built here, so each aggregate covers all filtered rows and a single
        // record is fetched.
        SelectJoinStep<Record> selectStep = getAggregateFuncFieldSelectStep(aggregateFuncFields);
        List<Condition> whereConditions = Arrays.asList(getFilterCondition(loadOptions.getEntityFilterGroup()));
        SelectConnectByStep<Record> joinStep = buildWhereStep(selectStep, whereConditions);
        SelectLimitStep<Record> limitStep = getOrderByStep(joinStep, loadOptions.getSortFields(), false);
        SelectForUpdateStep<Record> selectForUpdateStep = getSelectForUpdateStep(limitStep, loadOptions.getOffset(), loadOptions.getLimit());
        Record record = selectForUpdateStep.fetchOne();
        TableRow row = new TableRow();
        if (record != null) {
            aggregateFuncFields.forEach(tableField -> {
                // Each value is read back through an aggregate expression rebuilt by
                // convertToAggregateFunction and stored under that field's entity column; a null
                // record leaves the row empty.
                Object value = record.getValue(convertToAggregateFunction(tableField));
                row.put(tableField.getEntityColumn(), value);
            });
        }
        return row;
    }

    @Override
    public TableRowWithMultiColumn loadMultiFieldAggregations(Set<AggregateFuncField> aggregateFuncFields, LoadOptions loadOptions) {
        SelectJoinStep<Record> selectStep = getAggregateFuncMultiFieldSelectStep(aggregateFuncFields);
        List<Condition> whereConditions = Arrays.asList(getFilterCondition(loadOptions.getEntityFilterGroup()));
        SelectConnectByStep<Record> joinStep = buildWhereStep(selectStep, whereConditions);
        SelectLimitStep<Record> limitStep = getOrderByStep(joinStep, loadOptions.getSortFields(), false);
        SelectForUpdateStep<Record> selectForUpdateStep = getSelectForUpdateStep(limitStep, loadOptions.getOffset(), loadOptions.getLimit());
        Record record = selectForUpdateStep.fetchOne();
        TableRowWithMultiColumn row = new TableRowWithMultiColumn();
        if (record != null) {
            aggregateFuncFields.forEach(tableField -> {
                Object value = record.getValue(convertToAggregateFunctionMultiColumns(tableField));
                // Here the key is the field's multi-column entities rather than a single entity
                // column.
                row.put(tableField.getMultiColumnEntities(), value);
            });
        }
        return row;
    }

    @Override
    public List<TableRow> loadAggregations(Set<EntityColumn> columns, Set<AggregateFuncField> aggregateFuncFields, LoadOptions loadOptions) {
        SelectJoinStep<Record> selectStep = buildSelectStepWithAggregationColumns(columns, aggregateFuncFields);
        List<Condition> whereConditions = Arrays.asList(getFilterCondition(loadOptions.getEntityFilterGroup()));
        SelectConnectByStep<Record> joinStep = buildWhereStep(selectStep, whereConditions);
        // Rows are grouped by the plain columns, so each aggregate is computed once per group.
        SelectHavingStep<Record> havingStep = buildGroupByStep(joinStep, columns);
        // A column selected through an aggregate is ordered by that aggregate's value.
        Map<EntityColumn, Field<?>> aggregates = aggregateFuncFields.stream().collect(Collectors.toMap(
                AggregateFuncField::getEntityColumn, this::convertToAggregateFunction, (first, second) -> first));
        // If two aggregate fields share an entity column, such as SUM and COUNT over price, the
        // merge keeps whichever the set yields first; without the merge function, toMap would
        // throw on the duplicate key.
        SelectLimitStep<Record> limitStep = getOrderByStep(havingStep, loadOptions.getSortFields(), false, aggregates);
        SelectForUpdateStep<Record> selectForUpdateStep = getSelectForUpdateStep(limitStep, loadOptions.getOffset(), loadOptions.getLimit());
        Result<Record> records = selectForUpdateStep.fetch();
        return prepareResultListWithAggregateColumns(columns, aggregateFuncFields, records);
    }

    /**
     * Throws a LocalizedException keyed table_by_entity_does_not_exist, with the entity as
     * argument, when no table has that alias.
     */
    private QueryTable getQueryTableByEntity(String entity) {
        return getTableByAlias(entity)
                .orElseThrow(() -> new LocalizedException("table_by_entity_does_not_exist", MESSAGE_SOURCE, entity));
    }

    protected SelectForUpdateStep<Record> getSelectForUpdateStep(SelectLimitStep<Record> limitStep, Integer offset, Integer limit) {
        // Offset applies only together with a limit: offset 20 with limit 10 gives limit(20, 10),
        // which is rows 21 to 30. Limit 10 alone gives limit(10). An offset without a limit is
        // dropped and the step returns unchanged.
        return offset != null && limit != null ? limitStep.limit(offset, limit) :
                limit != null ? limitStep.limit(limit) : limitStep;
    }

    @Override
    protected List<TableRow> recordListToTableRowListByAlias(List<Record> records, Set<EntityColumn> entityColumns) {
        // Produces one row per record, in record order.
        return records.stream().map(record -> recordToTableRowByAlias(record, entityColumns)).collect(Collectors.toList());
    }

    @Override
    public TableRow loadByPK(Set<EntityColumn> columns, Object... keyValues) {
        // Passes null load options, so buildLoadByPkQuery must accept their absence.
        return loadByPK(columns, null, keyValues);
    }

    @Override
    public TableRow loadByPK(Set<EntityColumn> columns, LoadOptions loadOptions, Object... keyValues) {
        // fetchOne returns null when no row matches and throws when several do; that null goes
        // straight to recordToTableFieldData.
        SelectConnectByStep<Record> record = buildLoadByPkQuery(columns, loadOptions, keyValues);
        return recordToTableFieldData(record.fetchOne(), columns);
    }

    @Override
    public long getTotalRowCount(LoadOptions loadOptions) {
        SelectConnectByStep<Record> joinStep = buildSelectCountWhere(getFilterCondition(loadOptions.getEntityFilterGroup()));
        // Null offset and limit leave the count query unpaged.
        SelectForUpdateStep<Record> selectForUpdateStep = getSelectForUpdateStep(joinStep, null, null);
        Record record = selectForUpdateStep.fetchOne();
        // The count is the first column of the single result row.
        return (long) record.getValue(0);
    }

    @Override
    public long getTotalRowCount(LoadOptions loadOptions, EntityColumn entityColumn) {
        // Same count, with the given entity column passed to buildSelectCountWhere.
        SelectConnectByStep<Record> joinStep = buildSelectCountWhere(entityColumn, getFilterCondition(loadOptions.getEntityFilterGroup()));
        SelectForUpdateStep<Record> selectForUpdateStep = getSelectForUpdateStep(joinStep, null, null);
        Record record = selectForUpdateStep.fetchOne();
        return (long) record.getValue(0);
    }
}
