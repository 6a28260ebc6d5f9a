/*
 * Builds jOOQ select queries over an entity graph and maps their records to TableRow maps keyed by
 * EntityColumn. Every select starts from the graph's main node table and joins the other nodes by
 * walking a mirrored copy of the binding matrix: inner joins for required bindings, left outer
 * joins otherwise. A WHERE clause then ANDs the graph and node condition groups with the caller's
 * conditions. Helpers add aggregates, GROUP BY, ORDER BY, count queries and primary-key lookups.
 * Columns must be read back the way they were selected: plain fields with recordToTableFieldData,
 * aliased fields with recordToTableRowByAlias.
 */
package database.dao;

import com.google.common.collect.Sets;

import exception.UnsupportedAggregationException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jooq.Condition;
import org.jooq.DSLContext;
import org.jooq.Field;
import org.jooq.Record;
import org.jooq.Result;
import org.jooq.SelectConditionStep;
import org.jooq.SelectConnectByStep;
import org.jooq.SelectHavingStep;
import org.jooq.SelectJoinStep;
import org.jooq.SelectLimitStep;
import org.jooq.SelectOrderByStep;
import org.jooq.SelectSelectStep;
import org.jooq.SortField;
import org.jooq.Table;
import org.jooq.impl.DSL;
import org.jooq.impl.SQLDataType;
import org.springframework.context.support.MessageSourceAccessor;

import ru.cg.webbpm.modules.core.runtime.api.LocalizedException;
import ru.cg.webbpm.modules.core.runtime.api.MessageBundleUtils;
import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.ILoadDao;
import ru.cg.webbpm.modules.database.api.dao.option.NonPageableLoadOptions;
import ru.cg.webbpm.modules.database.api.dao.option.SortOrder;
import ru.cg.webbpm.modules.database.api.entity_graph.dao.DefaultGraphDao;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;
import ru.cg.webbpm.modules.database.api.utils.QueryUtils;
import ru.cg.webbpm.modules.database.bean.QueryTable;
import ru.cg.webbpm.modules.database.bean.entity_graph.AggregateFuncField;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultEntityGraph;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultGraphBinding;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultGraphNode;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.condition.ConditionGroup;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.metadata.Database;

/**
 * Basic functionality of load data.
 *
 * @param <T> type of options (object load wrapper)
 */
public abstract class AbstractLoadDao<T extends NonPageableLoadOptions> extends DefaultGraphDao implements ILoadDao<T> {

    /**
     * Message bundle that localizes the table_by_entity_does_not_exist error thrown when an entity
     * alias has no table.
     */
    protected static final MessageSourceAccessor MESSAGE_SOURCE = MessageBundleUtils.createAccessor("messages/default_dao_messages");

    public String datasourceJndiName;

    public AbstractLoadDao() {
        super();
    }

    public AbstractLoadDao(final DefaultEntityGraph graph, final DSLContext dsl, final DslProvider dslProvider) {
        super(graph, dsl, dslProvider);
    }

    /**
     * The alias is the column's toString text. convertToAggregateFunction uses the same text as
     * the aggregate alias, and recordToTableRowByAlias reads values back by it, so all three must
     * agree.
     */
    protected static String defaultEntityColumnAlias(final EntityColumn entityColumn) {
        return entityColumn.toString();
    }

    protected Field<?> toJooqFieldWithAlias(final EntityColumn entityColumn) {
        final Field<?> field = QueryUtils.toJooqField(entityColumn);
        return field.as(defaultEntityColumnAlias(entityColumn));
    }

    /**
     * select primary key.
     */
    @Override
    public Set<EntityColumn> getPkFields() {
        // A null PK array from the main node yields an empty set. Otherwise the columns are copied
        // into a new mutable HashSet, so equal columns collapse to one entry.
        EntityColumn[] graphNodeTablePkFields = getGraphNodeTablePkFields(graph.getMainNode());

        return graphNodeTablePkFields == null ? Collections.emptySet() : Sets.newHashSet(graphNodeTablePkFields);
    }

    /**
     * Runs at once with graph conditions only, with no options, grouping or ordering. Values are
     * read back by re-deriving each column's field.
     */
    public List<TableRow> load(final Set<EntityColumn> columns) {
        final SelectJoinStep<Record> selectStep = getColumnSelectStep(columns);
        final SelectConnectByStep<Record> selectConnectByStep = buildWhereStep(selectStep);
        return recordListToTableFieldDataList(selectConnectByStep.fetch(), columns);
    }

    public abstract List<TableRow> load(Set<EntityColumn> columns, T loadOptions, boolean withGraphConditions);

    protected List<TableRow> prepareResultListWithAggregateColumns(final Set<EntityColumn> columns,
                                                                   final Set<AggregateFuncField> aggregateFuncFields,
                                                                   final Result<Record> records) {
        // Rows and records share index order because recordListToTableFieldDataList maps the
        // records in sequence; the aggregate step below relies on that.
        List<TableRow> tableRows = recordListToTableFieldDataList(records, columns);

        appendAggregationColumnsToResult(aggregateFuncFields, records, tableRows);

        return tableRows;
    }

    private void appendAggregationColumnsToResult(final Set<AggregateFuncField> aggregateFuncFields,
                                                  final Result<Record> records,
                                                  final List<TableRow> tableRows) {
        // For row i, each aggregate's value is the i-th entry of that aggregate's column, looked
        // up by rebuilding the same aliased field. For example, with three records and one SUM,
        // row 1 receives values.get(1). The records must therefore come from a select that
        // contains those aggregate fields, such as the one buildSelectStepWithAggregationColumns
        // produces.
        IntStream.range(0, tableRows.size()).forEach(rowIndex -> {
            final TableRow tableRow = tableRows.get(rowIndex);

            aggregateFuncFields.forEach(aggregateFuncField -> {
                List<?> recordsValues = records.getValues(convertToAggregateFunction(aggregateFuncField));
                tableRow.put(aggregateFuncField.getEntityColumn(), recordsValues.get(rowIndex));
            });
        });
    }

    protected SelectHavingStep<Record> buildGroupByStep(final SelectConnectByStep<Record> joinStep, final Set<EntityColumn> columns) {
        // Pass only the non-aggregate columns, the same set given to
        // buildSelectStepWithAggregationColumns, so the aggregate fields stay out of GROUP BY.
        return joinStep.groupBy(convertEntityColumnsToJooqFields(columns));
    }

    protected void addJoins(final SelectJoinStep<Record> selectJoinStep,
                            final int currentIndex,
                            final int parentIndex,
                            final DefaultGraphBinding[][] matrix) {

        // Depth-first walk over row currentIndex of the mirrored matrix: each non-null, non-cyclic
        // binding joins node i, then recursion continues from i with currentIndex as parent. Only
        // the edge back to the parent is skipped. The walk therefore ends only if the non-cyclic
        // bindings form a tree; any other loop among them would recurse without end.
        for (int i = 0; i < matrix.length; i++) {
            if (matrix[currentIndex][i] == null || matrix[currentIndex][i].isCyclic()) {
                continue;
            }
            // At the root parentIndex is -1, so no neighbour is excluded.
            if (parentIndex >= 0 && i == parentIndex) {
                continue;
            }

            final DefaultGraphBinding binding = matrix[currentIndex][i];
            final DefaultGraphNode endNode = graph.getNodeByIndex(i);
            final Table<?> endNodeTable = getTableWithAlias(endNode);

            // A binding without both column lists adds no join for its end node, but the recursion
            // below still walks on from that node.
            if (binding.getRefToColumns() != null && binding.getRefOnColumns() != null) {

                // Only the first column on each side is given the binding's entity names before
                // conversion. setEntity changes the column objects held by the graph's own
                // binding, since getMatrix copies only references.
                final EntityColumn refOnColumnsEntityColumn = binding.getRefOnColumns()[0];
                refOnColumnsEntityColumn.setEntity(binding.getRefOnEntityName());
                final EntityColumn refToColumnsEntityColumn = binding.getRefToColumns()[0];
                refToColumnsEntityColumn.setEntity(binding.getRefToEntityName());

                Field startNodeCol = QueryUtils.toJooqField(refOnColumnsEntityColumn);
                Field endNodeCol = QueryUtils.toJooqField(refToColumnsEntityColumn);
                Condition bindingCondition = startNodeCol.equal(endNodeCol);

                // The two column arrays are paired by index and ANDed onto the first pair; e.g.
                // refOn [a, b] and refTo [x, y] give a = x AND b = y. refTo must be at least as
                // long as refOn.
                for (int j = 1; j < binding.getRefOnColumns().length; j++) {
                    startNodeCol = QueryUtils.toJooqField(binding.getRefOnColumns()[j]);
                    endNodeCol = QueryUtils.toJooqField(binding.getRefToColumns()[j]);
                    final Condition condition = startNodeCol.equal(endNodeCol);
                    bindingCondition = bindingCondition.and(condition);
                }

                // The binding's condition group goes into the ON clause, not WHERE. For a left
                // outer join it limits which rows match rather than removing main rows.
                final ConditionGroup conditionGroup = binding.getConditionGroup();
                if (conditionGroup != null) {
                    final Condition condition = conditionBuilder.build(conditionGroup);
                    if (condition != null) {
                        bindingCondition = bindingCondition.and(condition);
                    }
                }

                // An inner join drops main rows with no match; the left outer join keeps them,
                // with nulls in the joined columns.
                if (binding.isRequired()) {
                    selectJoinStep.join(endNodeTable).on(bindingCondition);
                } else {
                    selectJoinStep.leftOuterJoin(endNodeTable).on(bindingCondition);
                }
            }

            addJoins(selectJoinStep, i, currentIndex, matrix);
        }
    }

    protected DefaultGraphBinding[][] getMatrix() {
        // Rows are copied so the mirroring below does not write into the graph's own matrix. A row
        // longer than the node count would make arraycopy throw.
        final int length = graph.getMatrix().length;
        final DefaultGraphBinding[][] matrix = new DefaultGraphBinding[length][length];

        for (int i = 0; i < length; i++) { // copy array
            System.arraycopy(graph.getMatrix()[i], 0, matrix[i], 0, graph.getMatrix()[i].length);
        }

        // Mirrors each binding so the walk can cross it from either end. For example, if only
        // [0][2] is set and the main node is 2, [2][0] now lets addJoins reach node 0. Where both
        // [i][j] and [j][i] are set, the later pass leaves the [i][j] binding in both cells for i
        // < j.
        for (int i = 0; i < length; i++) {
            for (int j = 0; j < matrix[i].length; j++) {
                if (matrix[i][j] != null) {
                    matrix[j][i] = matrix[i][j]; // copy symmetric
                }
            }
        }

        return matrix;
    }

    protected SelectJoinStep<Record> getColumnSelectStep(final Set<EntityColumn> columns) {
        // Fields are built with the same dialect-aware conversion that recordToTableFieldData
        // uses, so fetched values can be found again.
        final List<Field<?>> fieldList = convertEntityColumnsToJooqFields(columns);
        return selectByJooqColumns(fieldList);
    }

    protected SelectJoinStep<Record> getColumnWithAliasSelectStep(final Set<EntityColumn> entityColumns) {
        // Each column is aliased with its toString text; read such records with
        // recordToTableRowByAlias.
        return selectByJooqColumns(entityColumns.stream().map(this::toJooqFieldWithAlias).collect(Collectors.toList()));
    }

    protected SelectJoinStep<Record> getAggregateFuncFieldSelectStep(final Set<AggregateFuncField> columns) {
        final List<Field<?>> fieldList = convertAggregateFuncFieldToJooqFields(columns);
        return selectByJooqColumns(fieldList);
    }

    protected SelectJoinStep<Record> getAggregateFuncMultiFieldSelectStep(final Set<AggregateFuncField> columns) {
        // Any aggregation other than COUNT makes this conversion throw
        // UnsupportedAggregationException.
        final List<Field<?>> fieldList = convertAggregateFuncMultiFieldToJooqFields(columns);
        return selectByJooqColumns(fieldList);
    }

    protected SelectJoinStep<Record> buildSelectStepWithAggregationColumns(final Set<EntityColumn> columns, final Set<AggregateFuncField> aggregateFuncFields) {
        // Entity columns come first and aggregates after them; group the result by the same entity
        // column set with buildGroupByStep.
        List<Field<?>> fields = convertEntityColumnsToJooqFields(columns);
        List<Field<?>> aggregateFields = convertAggregateFuncFieldToJooqFields(aggregateFuncFields);
        fields.addAll(aggregateFields);

        return selectByJooqColumns(fields);
    }

    protected SelectJoinStep<Record> selectByJooqColumns(final List<Field<?>> fieldList) {
        // Shared base of the select builders. FROM is the main node's aliased table, and joins
        // start at the main node's index, with no parent, over a freshly mirrored matrix.
        final SelectSelectStep<Record> select = getDsl().select(fieldList);

        final DefaultGraphNode mainNode = graph.getMainNode();
        final SelectJoinStep<Record> selectJoinStep = select.from(getTableWithAlias(mainNode));

        addJoins(selectJoinStep, graph.getMainNodeIndex(), -1, getMatrix());
        return selectJoinStep;
    }

    protected List<Field<?>> convertAggregateFuncFieldToJooqFields(final Set<AggregateFuncField> aggregateFuncFields) {
        return aggregateFuncFields
                .stream()
                .map(this::convertToAggregateFunction)
                .collect(Collectors.toList());
    }

    protected List<Field<?>> convertAggregateFuncMultiFieldToJooqFields(final Set<AggregateFuncField> aggregateFuncFields) {
        return aggregateFuncFields
                .stream()
                .map(this::convertToAggregateFunctionMultiColumns)
                .collect(Collectors.toList());
    }

    protected Field<?> convertToAggregateFunction(final AggregateFuncField aggregateFuncField) {
        final EntityColumn entityColumn = aggregateFuncField.getEntityColumn();
        // The switch expression compiles only while these cases cover every aggregation constant,
        // so a new constant needs a case here. The alias matches defaultEntityColumnAlias, which
        // lets appendAggregationColumnsToResult find the value again.
        final Field field = QueryUtils.toJooqField(entityColumn);

        return switch (aggregateFuncField.getAggregationFunction()) {
            case AVG -> DSL.avg(field).as(entityColumn.toString());
            case COUNT -> DSL.count(field).as(entityColumn.toString());
            case MAX -> DSL.max(field).as(entityColumn.toString());
            case MIN -> DSL.min(field).as(entityColumn.toString());
            case SUM -> DSL.sum(field).as(entityColumn.toString());
        };
    }

    protected Field<?> convertToAggregateFunctionMultiColumns(final AggregateFuncField aggregateFuncField) {
        final List<? extends Field<?>> fields = aggregateFuncField.getMultiColumnEntities().stream()
                .map(QueryUtils::toJooqField)
                .toList();

        // COUNT counts only the first listed column, so an empty column list throws
        // IndexOutOfBoundsException.
        return switch (aggregateFuncField.getAggregationFunction()) {
            case AVG, MAX, MIN, SUM -> throw new UnsupportedAggregationException("Aggregation '"
                    + aggregateFuncField.getAggregationFunction() + "' does not support for multicolumn.");
            case COUNT -> DSL.count(fields.get(0)).as(aggregateFuncField.toStringEntityColumns());
        };
    }

    protected List<Field<?>> convertEntityColumnsToJooqFields(final Set<EntityColumn> entityColumns) {
        // The same call with the same arguments reads values back in recordToTableFieldData;
        // changing one side alone would stop values from being found.
        return entityColumns.stream()
                .map(entityColumn -> QueryUtils.toJooqField(entityColumn, getDsl().dialect(), true))
                .collect(Collectors.toList());
    }

    protected Table<?> getJooqTableByEntity(final String entity) {
        // The table name is schema-qualified but carries no alias, unlike getTableWithAlias, which
        // is used for the FROM and the joins.
        final QueryTable queryTable = getTableByAlias(entity)
                .orElseThrow(() -> new LocalizedException("table_by_entity_does_not_exist", MESSAGE_SOURCE, new Object[]{entity}));
        return DSL.table(DSL.name(queryTable.getSchemaName(), queryTable.getName()));
    }

    private QueryTable getQueryTableByEntity(final String entity) {
        return getTableByAlias(entity)
                .orElseThrow(() -> new LocalizedException("table_by_entity_does_not_exist", MESSAGE_SOURCE, new Object[]{entity}));
    }

    private Map<QueryTable, Set<String>> getSortColumnsByTable(final Map<EntityColumn, SortOrder> sortMap) {
        // Groups sort column names by the table their entity resolves to; e.g. sort keys t.a, t.b
        // and u.c give {T: {a, b}, U: {c}}. An unknown entity throws LocalizedException.
        final Map<QueryTable, Set<String>> sortColumnsByTable = new HashMap<>();

        for (final Map.Entry<EntityColumn, SortOrder> sortMapEntry : sortMap.entrySet()) {
            final EntityColumn entityColumn = sortMapEntry.getKey();
            final QueryTable table = getQueryTableByEntity(entityColumn.getEntity());

            sortColumnsByTable.computeIfAbsent(table, key -> new HashSet<>()).add(entityColumn.getName());
        }

        return sortColumnsByTable;
    }

    protected SelectLimitStep<Record> getOrderByStep(final SelectOrderByStep<Record> orderByStep,
                                                     final Map<EntityColumn, SortOrder> sortMap,
                                                     final boolean allowAddPkToSort) {
        return getOrderByStep(orderByStep, sortMap, allowAddPkToSort, Collections.emptyMap());
    }

    /**
     * As above, but a column found in sortFieldsByColumn is ordered by that field, such as the
     * aggregate selected for it.
     */
    protected SelectLimitStep<Record> getOrderByStep(final SelectOrderByStep<Record> orderByStep,
                                                     final Map<EntityColumn, SortOrder> sortMap,
                                                     final boolean allowAddPkToSort,
                                                     final Map<EntityColumn, Field<?>> sortFieldsByColumn) {
        final List<SortField<?>> sortFields = new ArrayList<>();

        // With the PK fallback allowed and no sort given, the order is the main table's primary
        // key, each column descending. Otherwise priority follows the sort map's iteration order,
        // so callers need an ordered map for a defined priority. A SortOrder other than ASC or
        // DESC adds nothing.
        if (allowAddPkToSort && sortMap.isEmpty()) {
            addMainNodePKToSort(sortFields);
        } else {
            for (final Map.Entry<EntityColumn, SortOrder> sortMapEntry : sortMap.entrySet()) {
                final EntityColumn entityColumn = sortMapEntry.getKey();
                final Field<?> field = sortFieldsByColumn.containsKey(entityColumn)
                        ? sortFieldsByColumn.get(entityColumn) : QueryUtils.toJooqField(entityColumn);

                switch (sortMapEntry.getValue()) {
                    case ASC:
                        sortFields.add(field.asc());
                        break;
                    case DESC:
                        sortFields.add(field.desc());
                        break;
                    default:
                        // NOP
                }
            }

            // The primary key is appended only when no table's sort columns cover a unique
            // constraint. For example, sort {name ASC} on a table whose only unique constraint is
            // {code} gives ORDER BY name ASC, then each PK column DESC.
            if (allowAddPkToSort && !checkSortColumnsUnique(sortMap)) {
                addMainNodePKToSort(sortFields);
            }
        }

        return orderByStep.orderBy(sortFields);
    }

    private void addMainNodePKToSort(final List<SortField<?>> sortFields) {
        final DefaultGraphNode mainNode = graph.getMainNode();
        final QueryTable table = new QueryTable(mainNode.getSchemaName(), mainNode.getTableName(), mainNode.getAlias());
        // Primary key columns come from database metadata for the main node's schema, table and
        // alias; a table without a key adds nothing to the sort.
        final List<EntityColumn> pkFields = databaseStructureManager.getTablePrimaryKeyFields(table);

        pkFields.forEach(pkField -> sortFields.add(QueryUtils.toJooqField(pkField).desc()));
    }

    private boolean checkSortColumnsUnique(final Map<EntityColumn, SortOrder> sortMap) {
        final Map<QueryTable, Set<String>> sortColumnsByTable = getSortColumnsByTable(sortMap);
        Set<Set<String>> uniqueConstraintColumns;
        Set<String> columnsForSort;

        // Returns true at the first unique constraint whose columns are all among one table's sort
        // columns; e.g. constraint {a, b} with sort columns {a, b, c} matches. An empty sort map
        // gives false.
        for (final Map.Entry<QueryTable, Set<String>> mapEntry : sortColumnsByTable.entrySet()) {
            uniqueConstraintColumns = databaseStructureManager.getUniqueConstraintColumns(mapEntry.getKey());
            columnsForSort = mapEntry.getValue();

            for (final Set<String> uniqueConstraints : uniqueConstraintColumns) {
                if (columnsForSort.containsAll(uniqueConstraints)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Maps field {@link Record} to {@link TableRow} row object
     *
     * @param record        initial database record
     * @param entityColumns projection of fields
     * @return a values map represented as a {@link TableRow}
     */
    protected TableRow recordToTableFieldData(final Record record, final Set<EntityColumn> entityColumns) {
        final TableRow row = new TableRow();

        // A null record, e.g. from a fetch that found no row, yields an empty row instead of null.
        if (record != null) {
            entityColumns.forEach(entityColumn -> {
                final Field<?> field = QueryUtils.toJooqField(entityColumn, getDsl().dialect(), true);
                row.put(entityColumn, record.getValue(field));
            });
        }

        return row;
    }

    protected List<TableRow> recordListToTableFieldDataList(final List<Record> records, final Set<EntityColumn> entityColumns) {
        return records
                .stream()
                .map(record -> recordToTableFieldData(record, entityColumns))
                .collect(Collectors.toList());
    }

    protected TableRow recordToTableRowByAlias(final Record record, final Set<EntityColumn> entityColumns) {
        final TableRow row = new TableRow();

        // Values are looked up by alias text, so this suits only selects built with
        // getColumnWithAliasSelectStep. A null record yields an empty row.
        if (record != null) {

            entityColumns.forEach(entityColumn -> {
                final Object value = record.getValue(defaultEntityColumnAlias(entityColumn));
                row.put(entityColumn, value);
            });
        }

        return row;
    }

    protected List<TableRow> recordListToTableRowListByAlias(final List<Record> records, final Set<EntityColumn> entityColumns) {
        return records
                .stream()
                .map(record -> recordToTableRowByAlias(record, entityColumns))
                .collect(Collectors.toList());
    }

    protected List<Condition> getGraphConditions() {
        // Starts with the graph-wide condition, then adds each node's condition in node order. A
        // null group, or a group the builder turns into null, adds nothing. The list is fresh and
        // mutable, so callers append their own conditions to it.
        final List<Condition> conditions = new ArrayList<>();

        if (graph.getConditionGroup() != null) {
            final Condition condition = conditionBuilder.build(graph.getConditionGroup());
            if (condition != null) {
                conditions.add(condition);
            }
        }

        for (int i = 0; i < graph.getNodes().size(); i++) {
            final DefaultGraphNode defaultGraphNode = graph.getNodes().get(i);

            if (defaultGraphNode.getConditionGroup() != null) {
                final Condition condition = conditionBuilder.build(defaultGraphNode.getConditionGroup());
                if (condition != null) {
                    conditions.add(condition);
                }
            }
        }
        return conditions;
    }

    protected SelectConnectByStep<Record> buildWhereStep(final SelectJoinStep<Record> selectStep) {
        return buildWhereStep(selectStep, Collections.emptyList());
    }

    protected SelectConnectByStep<Record> buildWhereStep(final SelectJoinStep<Record> selectStep, final Collection<Condition> whereConditions) {
        return buildWhereStep(selectStep, whereConditions, true);
    }

    protected SelectConnectByStep<Record> buildWhereStep(final SelectJoinStep<Record> selectStep, final Collection<Condition> whereConditions, final boolean withGraphConditions) {
        // With withGraphConditions false, only the caller's conditions apply, and a null
        // collection counts as none. jOOQ ANDs the listed conditions.
        final List<Condition> conditions = withGraphConditions ? getGraphConditions() : new ArrayList<>();
        if (whereConditions != null) {
            conditions.addAll(whereConditions);
        }

        final SelectConditionStep<Record> joinStepWithConditions = selectStep.where(conditions);

        // With no conditions, the original join step is returned instead of the WHERE step.
        return conditions.isEmpty() ? selectStep : joinStepWithConditions;
    }

    public String getDatasourceJndiName() {
        return datasourceJndiName;
    }

    protected SelectJoinStep<Record> getSelectCountJoinStep() {
        // Counts rows of the joined result, so inner joins can lower the number and one-to-many
        // joins can raise it compared with the main table's rows.
        final SelectSelectStep<Record> select = getDsl().select(List.of(count()));

        final DefaultGraphNode mainNode = graph.getMainNode();
        final SelectJoinStep<Record> selectJoinStep = select.from(getTableWithAlias(mainNode));

        addJoins(selectJoinStep, graph.getMainNodeIndex(), -1, getMatrix());
        return selectJoinStep;
    }

    protected SelectJoinStep<Record> getSelectCountJoinStep(final EntityColumn entityColumn) {
        final SelectSelectStep<Record> select = getDsl().select(List.of(count(entityColumn)));

        final DefaultGraphNode mainNode = graph.getMainNode();
        final SelectJoinStep<Record> selectJoinStep = select.from(getTableWithAlias(mainNode));

        addJoins(selectJoinStep, graph.getMainNodeIndex(), -1, getMatrix());
        return selectJoinStep;
    }

    private Field<Long> count() {
        // Plain SQL count(1), typed BIGINT so the result reads as Long.
        return DSL.field("count(1)", SQLDataType.BIGINT);
    }

    private Field<Long> count(final EntityColumn entityColumn) {
        // The column's toString text is spliced into the SQL as is, so it must be a valid
        // expression in the joined query.
        return DSL.field("count(distinct " + entityColumn.toString() + ")", SQLDataType.BIGINT);
    }

    protected SelectConnectByStep<Record> buildSelectCountWhere(final Condition... whereConditions) {
        // Graph conditions always apply here. Null or empty varargs add nothing, and with no
        // conditions at all the count has no WHERE.
        final SelectJoinStep<Record> joinStep = getSelectCountJoinStep();
        final List<Condition> conditions = getGraphConditions();

        if (whereConditions != null && whereConditions.length > 0) {
            Collections.addAll(conditions, whereConditions);
        }

        return conditions.isEmpty() ? joinStep : joinStep.where(conditions);
    }

    protected SelectConnectByStep<Record> buildSelectCountWhere(final EntityColumn entityColumn, final Condition... whereConditions) {
        final SelectJoinStep<Record> joinStep = getSelectCountJoinStep(entityColumn);
        final List<Condition> conditions = getGraphConditions();

        if (whereConditions != null && whereConditions.length > 0) {
            Collections.addAll(conditions, whereConditions);
        }

        return conditions.isEmpty() ? joinStep : joinStep.where(conditions);
    }

    /**
     * Builds select for loading {@link TableRow} row object by primary key
     *
     * @param columns        projection of fields
     * @param loadOptions    object with filters options
     * @param key            primary key value
     * @return {@link SelectConnectByStep} select query  step object.
     */
    protected SelectConnectByStep<Record> buildLoadByPkQuery(final Set<EntityColumn> columns, final T loadOptions, final Object[] key) {
        return buildLoadByPkQuery(columns, loadOptions, key, true);
    }

    protected SelectConnectByStep<Record> buildLoadByPkQuery(final Set<EntityColumn> columns, final T loadOptions, final Object[] key, final boolean withGraphConditions) {
        // The main table's metadata must exist, or IllegalArgumentException is thrown. Its
        // primary-key conditions for key, qualified by the main node's alias, seed the WHERE list.
        final DefaultGraphNode mainNode = graph.getMainNode();
        final Database database = databaseStructureManager.getDatabase();
        final Optional<ru.cg.webbpm.modules.database.bean.metadata.Table> optionalMainTable = database.getTable(mainNode.getSchemaName(), mainNode.getTableName());
        final ru.cg.webbpm.modules.database.bean.metadata.Table mainTable = optionalMainTable.orElseThrow(() -> new IllegalArgumentException(MessageFormat.format("Table {0}.{1} not found.", mainNode.getSchemaName(), mainNode.getTableName())));
        final List<Condition> whereConditions = QueryUtils.getConditionsForPrimaryKey(mainTable, mainNode.getAlias(), key);
        // Entity filters are added only when options, a filter group and a non-empty filter list
        // are all present.
        if (loadOptions != null && loadOptions.getEntityFilterGroup() != null && loadOptions.getEntityFilters() != null && !loadOptions.getEntityFilters().isEmpty()) {
            final List<EntityFilter> entityFilters = loadOptions.getEntityFilters();
            whereConditions.addAll(getFilterConditions(entityFilters));
        }
        // The select joins the whole graph, so the key conditions pick out the main row within the
        // joined rows.
        final SelectJoinStep<Record> selectStep = this.getColumnSelectStep(columns);
        return this.buildWhereStep(selectStep, whereConditions, withGraphConditions);
    }
}
