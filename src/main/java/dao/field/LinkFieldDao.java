/*
 * Inserts rows into one table with a direct jOOQ insert, and reads distinct rows through left
 * joins over the entity graph that leave out every binding touching a named link entity. On the
 * read path, loadLinkedTableRows may add the main node's key columns and then calls
 * buildDistinctSelectWhere. That method gets its join from getDistinctJoinStep and addLeftJoins,
 * and the inherited helpers then add ordering and paging and map the records. Deletes go to a
 * DefaultDeleteDao created in the post-construct hook, which must run before any delete.
 */
package dao.field;

import database.dao.DefaultDeleteDao;
import database.dao.DefaultLoadDao;
import database.dao.DefaultSaveDao;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.jooq.Condition;
import org.jooq.Field;
import org.jooq.InsertSetMoreStep;
import org.jooq.InsertSetStep;
import org.jooq.Record;
import org.jooq.SelectConnectByStep;
import org.jooq.SelectForUpdateStep;
import org.jooq.SelectJoinStep;
import org.jooq.SelectLimitStep;
import org.jooq.SelectSelectStep;
import org.jooq.Table;
import org.jooq.impl.DSL;

import ru.cg.webbpm.modules.database.api.bean.TableFieldData;
import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.DeleteDao;
import ru.cg.webbpm.modules.database.api.dao.SaveDao;
import ru.cg.webbpm.modules.database.api.dao.SaveLoadDeleteDao;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.api.utils.QueryUtils;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultGraphBinding;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultGraphNode;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.condition.ConditionGroup;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;

/**
 * Класс DAO для общих операций с полями
 */
@SuppressWarnings("unchecked")
public class LinkFieldDao extends DefaultLoadDao implements SaveLoadDeleteDao {

    private SaveDao saveDao;
    private DeleteDao<Object> deleteDao;

    @PostConstruct
    protected void afterPropertiesSet() {
        saveDao = new DefaultSaveDao(graph, getDsl(null), dslProvider);
        ((DefaultSaveDao) saveDao).setDatabaseStructureManager(databaseStructureManager);

        deleteDao = new DefaultDeleteDao(graph, getDsl(null), dslProvider);
        ((DefaultDeleteDao) deleteDao).setDatabaseStructureManager(databaseStructureManager);
    }

    @Override
    public List<TableFieldData> save(final Map<EntityColumn, Object> dataMap) {
        // The target table comes from the entity of the first key, and every column is set on the
        // insert into that one table; an empty map throws NoSuchElementException here.
        final DefaultGraphNode graphNode = graph.getNodeByName(dataMap.keySet().iterator().next().getEntity());
        final InsertSetStep insertSetStep = getDsl(null).insertInto(getTableWithAlias(graphNode));
        InsertSetMoreStep insertSetMoreStep = null;
        for (final Map.Entry<EntityColumn, Object> entityColumnObjectEntry : dataMap.entrySet()) {
            final EntityColumn entityColumn = entityColumnObjectEntry.getKey();
            final Field<?> field = QueryUtils.toJooqField(entityColumn);
            // Every set call goes to the same insert builder, and the step returned by the last
            // call is the one executed.
            insertSetMoreStep = insertSetStep.set(field, entityColumnObjectEntry.getValue());
        }
        if (insertSetMoreStep != null) {
            insertSetMoreStep.execute();
        }
        // Returns no field data whatever was inserted, so callers get no generated keys back.
        return Collections.emptyList();
    }

    /**
     * Selects distinct values of the requested columns from the main node's table; the walk starts
     * at the main node with parent -1, so at the top no neighbour is treated as the parent.
     */
    private SelectJoinStep<Record> getDistinctJoinStep(final Set<EntityColumn> columns, final String linkEntityName) {
        final List<Field<?>> fieldList = columns.stream()
                .map(entityColumn -> QueryUtils.toJooqField(entityColumn))
                .collect(Collectors.toList());
        final SelectSelectStep<Record> select = getDsl(null).selectDistinct(fieldList);
        final DefaultGraphNode mainNode = graph.getMainNode();
        final SelectJoinStep<Record> selectJoinStep = select.from(getTableWithAlias(mainNode));
        addLeftJoins(selectJoinStep, graph.getMainNodeIndex(), -1, getMatrix(), linkEntityName);
        return selectJoinStep;
    }

    protected SelectConnectByStep<Record> buildDistinctSelectWhere(final Set<EntityColumn> columns, String linkEntityName,
                                                                   final Condition... conditions) {
        final SelectJoinStep<Record> joinStep = getDistinctJoinStep(columns, linkEntityName);
        // Graph-wide conditions come first and the extra conditions are appended to that same
        // list; a null or empty varargs array adds nothing.
        final List<Condition> conditionList = getGraphConditions();
        if (conditions != null && conditions.length > 0) {
            Collections.addAll(conditionList, conditions);
        }
        // With no conditions at all, the join step is returned without a WHERE clause.
        return conditionList.isEmpty() ? joinStep : joinStep.where(conditionList);
    }

    /**
     * Walks the binding matrix depth-first from currentIndex, where a non-null cell [a][b] links
     * nodes a and b. Cyclic bindings and the edge back to parentIndex are skipped so the walk does
     * not loop. A binding with the link entity at either end is skipped without recursing, so
     * nodes reachable only through it are not joined.
     */
    protected void addLeftJoins(final SelectJoinStep<Record> selectJoinStep, final int currentIndex,
                                final int parentIndex, final DefaultGraphBinding[][] matrix,
                                final String linkEntityName) {
        for (int i = 0; i < matrix.length; i++) {
            if (matrix[currentIndex][i] != null
                    && !matrix[currentIndex][i].isCyclic()
                    && (parentIndex < 0 || i != parentIndex)) {
                final DefaultGraphBinding binding = matrix[currentIndex][i];

                if (binding.getRefOnEntityName().equals(linkEntityName)
                        || binding.getRefToEntityName().equals(linkEntityName)) {
                    continue;
                }

                final DefaultGraphNode endNode = graph.getNodeByIndex(i);
                final Table<?> endNodeTable = getTableWithAlias(endNode);
                // A join is emitted only when both column arrays are present; otherwise no join is
                // added, but the walk still goes on into the node's neighbours below.
                if (binding.getRefToColumns() != null && binding.getRefOnColumns() != null) {
                    // A composite key joins the table once, on all its column pairs ANDed.
                    Condition bindingCondition = DSL.noCondition();
                    // Starting from noCondition, the first and() yields just the first pair;
                    // columns are paired by index, so refTo needs at least as many entries as
                    // refOn.
                    for (int j = 0; j < binding.getRefOnColumns().length; j++) {
                        final Field startNodeCol = QueryUtils.toJooqField(binding.getRefOnColumns()[j]);
                        final Field endNodeCol = QueryUtils.toJooqField(binding.getRefToColumns()[j]);
                        bindingCondition = bindingCondition.and(startNodeCol.equal(endNodeCol));
                    }
                    // A binding's condition group, when it builds to a non-null condition, is
                    // ANDed into the ON clause, so it limits the joined rows rather than the main
                    // table's rows.
                    final ConditionGroup conditionGroup = binding.getConditionGroup();
                    if (conditionGroup != null) {
                        final Condition condition = conditionBuilder.build(conditionGroup);
                        if (condition != null) {
                            bindingCondition = bindingCondition.and(condition);
                        }
                    }
                    // A left outer join keeps main-table rows that have no matching row in the
                    // joined table, with nulls in its columns.
                    selectJoinStep.leftOuterJoin(endNodeTable).on(bindingCondition);
                }
                // Passing currentIndex as the parent stops the child from walking back along this
                // binding.
                addLeftJoins(selectJoinStep, i, currentIndex, matrix, linkEntityName);
            }
        }
    }

    /**
     * With loadPK set, the main node's key columns are added to the caller's set in place, so the
     * set must be mutable and still holds them after the call. The records are then mapped using
     * that enlarged set.
     */
    public List<TableRow> loadLinkedTableRows(final Set<EntityColumn> columns,
                                              final LoadOptions loadOptions, final String linkEntityName) {
        if (loadOptions.isLoadPK()) {
            final EntityColumn[] graphNodeTablePkFields = getGraphNodeTablePkFields(graph.getMainNode());
            if (graphNodeTablePkFields != null) {
                Collections.addAll(columns, graphNodeTablePkFields);
            }
        }

        // The entity filter group becomes one extra condition, ANDed with the graph conditions.
        final SelectConnectByStep<Record> joinStep = buildDistinctSelectWhere(columns, linkEntityName,
                // Условия фильтра
                getFilterCondition(loadOptions.getEntityFilterGroup()));
        final SelectLimitStep<Record> limitStep = getOrderByStep(joinStep, loadOptions.getSortFields(), true);
        // Offset and limit from the options are applied after ordering.
        final SelectForUpdateStep<Record> selectForUpdateStep =
                getSelectForUpdateStep(limitStep, loadOptions.getOffset(), loadOptions.getLimit());

        return recordListToTableFieldDataList(selectForUpdateStep.fetch(), columns);
    }

    /**
     * Fully qualified because org.jooq.Table is imported in this class.
     */
    public void delete(final ru.cg.webbpm.modules.database.bean.Table table, final Object... pkValues) {
        deleteDao.delete(table, pkValues);
    }

    @Override
    public void delete(final List<EntityFilter> entityFilters) {
        deleteDao.delete(entityFilters);
    }
}
