/*
 * Loads rows of a self-referencing tree table for a grid and adds two computed boolean columns to
 * each row: whether it has child rows, and whether its children should be shown. The child test is
 * a correlated count subquery over the tree table aliased $$child, which matches the parent
 * foreign key column against the current row's single primary key. loadRecursively builds
 * recursive CTEs: one climbs from the filtered rows to their ancestors, and, when children are
 * requested, another descends to all their descendants, while a nested recursive CTE decides for
 * each row whether any deeper descendant passes the filter. The two record mappers copy both
 * computed columns into each TableRow under fixed EntityColumn keys, and parentFKColumn must be
 * set before any query is built.
 */
package dao;

import database.dao.TreeDefaultLoadDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jooq.Condition;
import org.jooq.DSLContext;
import org.jooq.Field;
import org.jooq.Name;
import org.jooq.Record;
import org.jooq.Record1;
import org.jooq.SelectConditionStep;
import org.jooq.SelectConnectByStep;
import org.jooq.SelectJoinStep;
import org.jooq.SelectOrderByStep;
import org.jooq.SelectSelectStep;
import org.jooq.Table;
import org.jooq.WithStep;
import org.jooq.impl.DSL;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.NonPageableLoadOptions;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;
import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultEntityGraph;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultGraphNode;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilterGroup;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import utils.QueryUtils;

import static org.jooq.impl.DSL.count;
import static org.jooq.impl.DSL.field;
import static org.jooq.impl.DSL.name;
import static org.jooq.impl.DSL.not;
import static org.jooq.impl.DSL.table;

public class TreeGridLoadDaoImpl extends TreeDefaultLoadDao
        implements TreeGridLoadDao {
    /**
     * Alias of the tree table inside the correlated child subqueries, and the entity name of the
     * two computed-column keys below.
     */
    private static final String CHILD_TABLE_NAME = "$$child";
    private static final String HAS_CHILDREN_COLUMN_NAME = "$$hasChildren";
    private static final String NEED_TO_LOAD_CHILDREN_COLUMN_NAME = "$$showChildren";
    private static final EntityColumn HAS_CHILDREN_COLUMN = new EntityColumn(CHILD_TABLE_NAME, HAS_CHILDREN_COLUMN_NAME);
    private static final EntityColumn NEED_TO_LOAD_CHILDREN_COLUMN = new EntityColumn(CHILD_TABLE_NAME, NEED_TO_LOAD_CHILDREN_COLUMN_NAME);
    /**
     * CTE names: m holds the filtered rows and their ancestors, child holds the filtered rows and
     * their descendants, and child_show is the per-row descendant walk behind the show-children
     * flag.
     */
    private static final String RECURSION_TABLE_NAME = "m";
    private static final String RECURSION_CHILDREN_TABLE_NAME = "child";
    private static final String RECURSION_CHILDREN_SHOW_TABLE_NAME = "child_show";

    /**
     * Column of the tree table that holds the parent row's id; its entity names the graph node
     * that is queried for children, and every child subquery reads it.
     */
    @GraphSource(value = GridGraphSource.class, scanMode = GraphSource.ScanMode.SELF)
    @NotNull
    public EntityColumn parentFKColumn;

    public TreeGridLoadDaoImpl() {

    }

    public TreeGridLoadDaoImpl(DefaultEntityGraph graph, DSLContext dsl, DslProvider dslProvider) {
        super(graph, dsl, dslProvider);
    }

    @Override
    public EntityColumn getParentPKColumn() {
        // Returns the configured parent foreign key column, which the code below uses as the link
        // from a row to its parent.
        return this.parentFKColumn;
    }

    @Override
    protected List<Field<?>> convertEntityColumnsToJooqFields(Set<EntityColumn> columns) {
        // Both computed columns follow the entity columns; with a null condition the second
        // subquery is the same child test as the first, so here showChildren equals hasChildren.
        List<Field<?>> jooqFields = super.convertEntityColumnsToJooqFields(columns);
        jooqFields.add(getChildCountColumn());
        jooqFields.add(getHideChildColumn(null));
        return jooqFields;
    }

    /**
     * Yields true when at least one tree row's parent key equals the current row's key: for a row
     * with id 5 and two rows whose parent is 5 the count is 2, so true; for a leaf the count is 0,
     * so false.
     */
    protected Field<?> getChildCountColumn() {
        DefaultGraphNode treeTableNode = graph.getNodeByName(parentFKColumn.getEntity());
        Table jooqTreeTable = getTableWithAlias(treeTableNode);
        return getDsl().select(field(count().notEqual(0)))
                .from(jooqTreeTable.as(CHILD_TABLE_NAME))
                .where(getChildCountWhereCondition(treeTableNode))
                .asField(HAS_CHILDREN_COLUMN_NAME);
    }

    protected Field<?> getHideChildColumn(Condition whereCondition) {
        DefaultGraphNode treeTableNode = graph.getNodeByName(parentFKColumn.getEntity());
        Table jooqTreeTable = getTableWithAlias(treeTableNode);
        SelectConditionStep<Record1<Boolean>> where = getDsl().select(field(count().notEqual(0)))
                .from(jooqTreeTable.as(CHILD_TABLE_NAME))
                .where(getChildCountWhereCondition(treeTableNode));
        // An extra condition narrows which children count; null keeps the plain child test.
        if (whereCondition != null) {
            where = where.and(whereCondition);
        }
        return where
                .asField(NEED_TO_LOAD_CHILDREN_COLUMN_NAME);
    }

    protected EntityColumn getNodePKField(DefaultGraphNode node) {
        EntityColumn[] pkColumns = getGraphNodeTablePkFields(node);
        // Children are matched through a single key column, so missing or composite keys are
        // rejected before any SQL is built.
        if (pkColumns == null || pkColumns.length != 1) {
            throw new IllegalArgumentException("Table must contain only one pk column");
        }
        return pkColumns[0];
    }

    protected Condition getChildCountWhereCondition(DefaultGraphNode treeTableNode) {
        EntityColumn treeTablePKColumn = getNodePKField(treeTableNode);
        // Correlates the $$child alias with the outer row through the node's alias, so the outer
        // select must expose the tree table under treeTableNode.getAlias().
        return field(name(CHILD_TABLE_NAME, parentFKColumn.getName())).eq(field(name(treeTableNode.getAlias(),
                treeTablePKColumn.getName())));
    }

    @Override
    protected TableRow recordToTableFieldData(Record record, Set<EntityColumn> tableFields) {
        TableRow tableRow = super.recordToTableFieldData(record, tableFields);
        // The casts expect both computed columns in the record as booleans, which the selects
        // built in this class provide.
        Boolean hasChildren = (Boolean) record.getValue(HAS_CHILDREN_COLUMN_NAME);
        tableRow.put(getHasChildrenColumn(), hasChildren);
        Boolean showChildren = (Boolean) record.getValue(NEED_TO_LOAD_CHILDREN_COLUMN_NAME);
        tableRow.put(getShowChildrenColumn(), showChildren);
        return tableRow;
    }

    @Override
    protected TableRow recordToTableRowByAlias(Record record, Set<EntityColumn> entityColumns) {
        // Alias-based counterpart of the mapper above, used by loadRecursively, where the columns
        // come from the CTEs rather than from the entity tables.
        TableRow tableRow = super.recordToTableRowByAlias(record, entityColumns);
        Boolean hasChildren = (Boolean) record.getValue(HAS_CHILDREN_COLUMN_NAME);
        tableRow.put(getHasChildrenColumn(), hasChildren);
        Boolean showChildren = (Boolean) record.getValue(NEED_TO_LOAD_CHILDREN_COLUMN_NAME);
        tableRow.put(getShowChildrenColumn(), showChildren);
        return tableRow;
    }

    @Override
    public EntityColumn getHasChildrenColumn() {
        return HAS_CHILDREN_COLUMN;
    }

    @Override
    public EntityColumn getShowChildrenColumn() {
        return NEED_TO_LOAD_CHILDREN_COLUMN;
    }

    @Override
    public String getParentFkName() {
        // Joins the entity and column name with "$", so entity tree and column parent_id give
        // tree$parent_id.
        return getParentPKColumn().getEntity() + "$" + getParentPKColumn().getName();
    }

    @Override
    public List<TableRow> loadRecursively(EntityColumn parentIdColumn, Set<EntityColumn> columns,
                                          NonPageableLoadOptions loadOptions, boolean loadChildren) {

        Table<Record> recursiveTable = table(name(RECURSION_TABLE_NAME));
        // m.<parent key> compared with the current row's id makes the recursive step climb upward:
        // each step adds the parent of a row already in m.
        Field<Object> recursiveFieldParentId = getRecursionIdColumn(RECURSION_TABLE_NAME, getParentPKColumn());

        EntityColumn idColumn = QueryUtils.getIdField(this);
        Field<?> fieldId = ru.cg.webbpm.modules.database.api.utils.QueryUtils.toJooqField(idColumn);

        EntityFilterGroup entityFilterGroup = loadOptions.getEntityFilterGroup();

        // The same filter in three forms: against the entity tables, with an empty table prefix,
        // and qualified by m.
        Condition whereConditionSeparate = getFilterCondition(entityFilterGroup);
        Condition whereConditionJoined = getFilterCondition(entityFilterGroup, "");
        Condition whereConditionRecursive = getFilterCondition(entityFilterGroup, RECURSION_TABLE_NAME);

        SelectJoinStep<Record> initSelectStep = getColumnWithAliasSelectStep(columns);
        // Anchor rows are those that pass the filter, and the recursion adds their ancestors under
        // the graph conditions; UNION drops duplicates, so an ancestor shared by several matches
        // appears once.
        SelectConnectByStep<Record> initJoinStep = buildWhereStep(initSelectStep, Collections.singletonList(whereConditionSeparate));
        SelectJoinStep<Record> nextSelectStep = getColumnWithAliasSelectStep(columns);
        SelectOrderByStep<Record> unionStep = initJoinStep.union(nextSelectStep
                .join(recursiveTable)
                .on(recursiveFieldParentId.eq(fieldId))
                .where(getGraphConditions()));

        WithStep recursive = getDsl().withRecursive(RECURSION_TABLE_NAME).as(unionStep);
        SelectOrderByStep<Record> selectStepWithFilteredChildren = null;

        SelectOrderByStep<Record> query;
        if (loadChildren) {
            Table<Record> recursiveTableChildren = table(name(RECURSION_CHILDREN_TABLE_NAME));
            Field<Object> recursiveFieldChildrenParentId = getRecursionIdColumn(RECURSION_CHILDREN_TABLE_NAME, QueryUtils.getIdField(this));
            // Here the join runs the other way: a new row's parent key equals an id already in
            // child, so the recursion collects the descendants of the filtered rows.
            Field<Object> fieldChildrenId = getRecursionParentId(getParentPKColumn());


            // These selects leave out the show column; the outer union computes it for each child
            // row instead.
            SelectJoinStep<Record> initSelectStepChildren = getColumnSelectStepWithoutColumnHide(columns);
            SelectConnectByStep<Record> initJoinStepChildren = buildWhereStep(initSelectStepChildren, Collections.singletonList(whereConditionSeparate));
            SelectJoinStep<Record> nextSelectStepChildren = getColumnSelectStepWithoutColumnHide(columns);
            SelectOrderByStep<Record> unionStepChildren = initJoinStepChildren.union(nextSelectStepChildren
                    .join(recursiveTableChildren)
                    .on(recursiveFieldChildrenParentId.eq(fieldChildrenId))
                    .where(getGraphConditions()));

            recursive = getDsl().withRecursive(RECURSION_TABLE_NAME).as(unionStep).with(RECURSION_CHILDREN_TABLE_NAME).as(unionStepChildren);

            // Ancestors that fail the filter come from m, while filtered rows and all their
            // descendants come from child with a computed show flag; not(...) removes filtered
            // rows from the m part, so each one comes only from child.
            query = recursive
                    .selectFrom(recursiveTable)
                    .where(not(whereConditionRecursive))
                    .union(getDsl().select(getColumns(columns))
                            .select(getRecursiveQueryForLoadChildrenParameter(columns, loadOptions).asField(NEED_TO_LOAD_CHILDREN_COLUMN_NAME))
                            .from(recursiveTableChildren));

            // Same union, but the child part keeps only rows that pass the filter; its ids mark
            // the rows that are never removed below.
            selectStepWithFilteredChildren = recursive.selectFrom(recursiveTable)
                    .where(not(whereConditionRecursive))
                    .union(getDsl().select(getColumns(columns))
                            .select(getRecursiveQueryForLoadChildrenParameter(columns, loadOptions).asField(NEED_TO_LOAD_CHILDREN_COLUMN_NAME))
                            .from(recursiveTableChildren)
                            .where(whereConditionJoined));
        } else {
            // Without children the result is the filtered rows plus their ancestors, each with the
            // show flag set to true.
            query = recursive.selectFrom(recursiveTable);
        }

        // Both queries are mapped by alias with the same column set, so the id column is read the
        // same way from each result.
        // The rows come back in the grid's sort, by the column names that the selects give them.
        Map<EntityColumn, Field<?>> sortFieldsByColumn = loadOptions.getSortFields().keySet().stream()
                .collect(Collectors.toMap(column -> column, column -> field(name(column.toString()))));
        List<TableRow> tableRows = recordListToTableRowListByAlias(
                getOrderByStep(query, loadOptions.getSortFields(), false, sortFieldsByColumn).fetch(), columns);

        if (selectStepWithFilteredChildren != null) {
            // Collects the ids of the non-matching ancestors and of the matching rows.
            List<Object> tableRowIdsToSkip = recordListToTableRowListByAlias(selectStepWithFilteredChildren.fetch(), columns)
                    .stream()
                    .map(row -> row.get(idColumn))
                    .collect(Collectors.toList());

            // rows outside the filtered result are dropped when their parent is flagged in the show-children column
            tableRows.removeIf(tableRow -> {
                // A row in that id set stays; any other row is removed only when its parent is in
                // the result with showChildren true. A row 7 with parent 3 is removed if row 3 is
                // flagged, and kept if row 3 is unflagged or absent. Each parent lookup scans the
                // whole list.
                if (tableRowIdsToSkip.contains(tableRow.get(idColumn))) return false;
                Object parentId = tableRow.get(parentIdColumn);
                Optional<TableRow> parentTableRow = tableRows.stream()
                        .filter(row -> row.get(idColumn).equals(parentId))
                        .findFirst();
                return parentTableRow.isPresent() && (Boolean) parentTableRow.get().get(getShowChildrenColumn());
            });
        }
        return tableRows;
    }

    @Override
    protected SelectJoinStep<Record> getColumnSelectStep(Set<EntityColumn> columns) {
        // Unlike convertEntityColumnsToJooqFields, this fixes the show column to true instead of
        // running the child subquery.
        List<Field<?>> jooqFields = super.convertEntityColumnsToJooqFields(columns);
        jooqFields.add(getChildCountColumn());
        jooqFields.add(getDsl().select(DSL.val(true)).asField(NEED_TO_LOAD_CHILDREN_COLUMN_NAME));
        return selectByJooqColumns(jooqFields);
    }

    @Override
    protected SelectJoinStep<Record> getColumnWithAliasSelectStep(Set<EntityColumn> entityColumns) {
        // Alias-based select used by the m CTE; its show column is also the constant true, so
        // every row taken from m reports showChildren true.
        List<Field<?>> jooqFields = entityColumns.stream()
                .map(column -> toJooqFieldWithAlias(column))
                .collect(Collectors.toList());
        jooqFields.add(getChildCountColumn());
        jooqFields.add(getDsl().select(DSL.val(true)).asField(NEED_TO_LOAD_CHILDREN_COLUMN_NAME));
        return selectByJooqColumns(jooqFields);
    }

    public Field<Object> toJooqField(EntityColumn entityColumn, String tableName) {
        // Qualifies the column's string form with the given table, for example m."<column>".
        Name name = name(tableName, entityColumn.toString());
        return field(name);
    }

    private List<Field<?>> getColumns(Set<EntityColumn> columns) {
        List<Field<?>> jooqFields = new ArrayList<>();
        // Unqualified names resolve to child's columns inside the union; hasChildren is read from
        // child, where the CTE already computed it.
        columns.forEach(entityColumn -> jooqFields.add(field(name(entityColumn.toString()))));
        jooqFields.add(field(name(RECURSION_CHILDREN_TABLE_NAME, HAS_CHILDREN_COLUMN_NAME), Boolean.class));
        return jooqFields;
    }

    protected SelectJoinStep<Record> getColumnSelectStepWithoutColumnHide(Set<EntityColumn> columns) {
        // Omits the show column, so child and child_show have one column fewer than m, and the
        // outer select appends that column.
        List<Field<?>> jooqFields = columns.stream()
                .map(column -> toJooqFieldWithAlias(column))
                .collect(Collectors.toList());
        jooqFields.add(getChildCountColumn());
        return selectByJooqColumns(jooqFields);
    }

    private SelectSelectStep<Record1<Object>> getRecursiveQueryForLoadChildrenParameter(Set<EntityColumn> columns,
                                                                                        NonPageableLoadOptions loadOptions) {
        // Builds a scalar subquery evaluated for each child row: child_show starts at the tree row
        // whose id equals the outer row's id and then descends through its descendants.
        Table<Record> recursiveTable = table(name(RECURSION_CHILDREN_SHOW_TABLE_NAME));
        Field<Object> recursiveFieldParentId = getRecursionIdColumn(RECURSION_CHILDREN_SHOW_TABLE_NAME, QueryUtils.getIdField(this));
        Field<Object> fieldId = getRecursionParentId(getParentPKColumn());

        Field<Object> parentFromSecondRecursive = getRecursionIdColumn(RECURSION_CHILDREN_TABLE_NAME, QueryUtils.getIdField(this));
        Field<Object> mainTableId = getRecursionParentId(QueryUtils.getIdField(this));

        Condition whereConditionForCoalesce = getFilterCondition(loadOptions.getEntityFilterGroup(), RECURSION_CHILDREN_SHOW_TABLE_NAME);

        SelectJoinStep<Record> initSelectStep = getColumnSelectStepWithoutColumnHide(columns);
        // The anchor is correlated with the outer child row, so the walk restarts for every row
        // that the union reads from child.
        SelectConnectByStep<Record> initJoinStep = buildWhereStep(initSelectStep, Collections.singletonList(mainTableId.eq(parentFromSecondRecursive)));
        SelectJoinStep<Record> nextSelectStep = getColumnSelectStepWithoutColumnHide(columns);
        SelectOrderByStep<Record> unionStep = initJoinStep.union(nextSelectStep
                .join(recursiveTable)
                .on(recursiveFieldParentId.eq(fieldId)));

        WithStep recursive = getDsl().withRecursive(RECURSION_CHILDREN_SHOW_TABLE_NAME).as(unionStep);

        // True when any row reached, other than the starting row itself, passes the filter; limit
        // 1 stops at the first match.
        Field<Object> hasMatchingDescendant = DSL.select(DSL.val(true))
                .from(recursiveTable)
                .where(recursiveFieldParentId.notEqual(parentFromSecondRecursive).and(whereConditionForCoalesce))
                .limit(1)
                .asField();

        // When no descendant matches, the subquery returns NULL, which coalesce turns into false;
        // a leaf row therefore always gets false.
        Field<Object> showChildren = DSL.coalesce(hasMatchingDescendant, false);
        return recursive.select(showChildren);

    }

    private Field<Object> getRecursionIdColumn(String recursionTableName, EntityColumn idField) {
        EntityColumn idColumn = QueryUtils.getIdField(this);
        // The field takes the id column's type even when idField is the parent key, so both sides
        // of each join comparison bind with the same type.
        Class clazz = idColumn.getType();
        return field(name(recursionTableName, idField.toString()), clazz);
    }

    private Field<Object> getRecursionParentId(EntityColumn parentPKColumn) {
        EntityColumn idColumn = QueryUtils.getIdField(this);
        Class clazz = idColumn.getType();
        // Qualified by the id column's entity and reading parentPKColumn's column, this is the
        // current row's parent key in the descending joins.
        return field(name(idColumn.getEntity(), parentPKColumn.getName()), clazz);
    }
}
