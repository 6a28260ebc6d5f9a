/*
 * Reads Gantt data with jOOQ in two queries. loadRecursively builds a recursive CTE: its anchor is
 * the filtered rows, and each recursive step adds rows whose task id equals a parent id already in
 * the CTE, so the result climbs from the filtered tasks to their ancestors.
 * getDependOnTaskIdsMapping reads the task-link table and groups the ids of the tasks each task
 * depends on under that task's id. Both rely on inherited DefaultLoadDao helpers for tables,
 * aliases, filters and row mapping.
 */
package dao.gantt;

import database.dao.DefaultLoadDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jooq.Condition;
import org.jooq.DSLContext;
import org.jooq.Field;
import org.jooq.Record;
import org.jooq.Record2;
import org.jooq.Result;
import org.jooq.SelectConnectByStep;
import org.jooq.SelectJoinStep;
import org.jooq.SelectOrderByStep;
import org.jooq.SelectWhereStep;
import org.jooq.Table;
import org.jooq.impl.DSL;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;
import ru.cg.webbpm.modules.database.api.utils.QueryUtils;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultEntityGraph;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

/**
 * Класс, реализующий интерфейс {@link GanttChartLoadDao}
 */
@SuppressWarnings("unchecked")
public class GanttChartLoadDaoImpl extends DefaultLoadDao implements GanttChartLoadDao {

    /**
     * Serves as the CTE's table name and as the qualifier of its columns, so both uses refer to
     * this one name.
     */
    private static final String RECURSION_TABLE_NAME = "recursiveGanttChart";

    public GanttChartLoadDaoImpl() {
        super();
    }

    /**
     * Lets the graph, DSL context and provider be passed in directly instead of being injected.
     */
    public GanttChartLoadDaoImpl(final DefaultEntityGraph graph,
                                 final DSLContext dsl,
                                 final DslProvider dslProvider) {
        super(graph, dsl, dslProvider);
    }

    @Override
    public List<TableRow> loadRecursively(final EntityColumn taskIdColumn,
                                          final EntityColumn parentIdColumn,
                                          final Set<EntityColumn> columns,
                                          final LoadOptions loadOptions) {
        // The anchor selects the requested columns under their aliases and applies only the entity
        // filter.
        final SelectJoinStep<Record> initSelectStep = getColumnWithAliasSelectStep(columns);
        final List<Condition> whereConditions =
                Arrays.asList(getFilterCondition(loadOptions.getEntityFilterGroup()));
        final SelectConnectByStep<Record> initJoinStep = buildWhereStep(initSelectStep, whereConditions);
        final Table<Record> recursiveTable = DSL.table(DSL.name(RECURSION_TABLE_NAME));
        // The CTE exposes columns by alias, so the parent id is referenced by its alias and must
        // be among the requested columns.
        final Field<Long> recursiveFieldParentId = DSL.field(DSL.name(RECURSION_TABLE_NAME,
                defaultEntityColumnAlias(parentIdColumn)), Long.class);
        final Field<Long> fieldId = QueryUtils.toJooqField(taskIdColumn);
        final SelectJoinStep<Record> nextSelectStep = getColumnWithAliasSelectStep(columns);
        // Example: if the anchor holds task 5 with parent 2, the next step adds task 2, then task
        // 2's parent, and so on until no new row joins. The recursive step has no filter, and
        // union drops duplicate rows.
        final SelectOrderByStep<Record> unionStep = initJoinStep.union(nextSelectStep
                        .join(recursiveTable)
                        .on(recursiveFieldParentId.eq(fieldId)));
        // Selecting everything from the CTE returns anchor and ancestor rows, which are mapped
        // back to the requested columns by alias.
        final SelectWhereStep<Record> selectStep = getDsl()
                .withRecursive(RECURSION_TABLE_NAME)
                .as(unionStep)
                .selectFrom(recursiveTable);
        return recordListToTableRowListByAlias(selectStep.fetch(), columns);
    }

    @Override
    public Map<Long, List<Long>> getDependOnTaskIdsMapping(final EntityColumn taskIdColumn,
                                                           final EntityColumn taskLinkTaskIdColumn,
                                                           final EntityColumn taskLinkTaskDependedOnIdColumn) {

        // The inner join to the task table keeps only links whose task id matches a row there.
        final Table<?> taskTable = getJooqTableByEntity(taskIdColumn.getEntity());
        final Field<Long> taskIdField = QueryUtils.toJooqField(taskIdColumn);
        final Table<?> taskLinkTable = getJooqTableByEntity(taskLinkTaskIdColumn.getEntity());
        final Field<Long> taskLinkTaskIdField = QueryUtils.toJooqField(taskLinkTaskIdColumn);
        final Field<Long> taskLinkTaskDependedOnIdField = QueryUtils.toJooqField(taskLinkTaskDependedOnIdColumn);

        final Map<Long, List<Long>> dependentTaskIdsMapping = new HashMap<>();

        // Both tables are aliased with their columns' entity names.
        final Result<Record2<Long, Long>> fetch = getDsl().select(taskLinkTaskIdField, taskLinkTaskDependedOnIdField)
                .from(taskLinkTable.as(taskLinkTaskIdColumn.getEntity()))
                .join(taskTable.as(taskIdColumn.getEntity()))
                .on((taskIdField.eq(taskLinkTaskIdField)))
                .fetch();

        // Example: rows (1,3), (1,4), (2,3) give {1=[3,4], 2=[3]}. The first row for an id creates
        // and stores its list, and later rows add to that stored list. Tasks with no link rows do
        // not appear in the map, and the order within a list follows fetch order, which no ORDER
        // BY fixes.
        fetch.forEach(record -> {
            final Long taskId = record.value1();
            final List<Long> dependentTasks = dependentTaskIdsMapping.getOrDefault(taskId, new ArrayList<>());
            dependentTasks.add(record.value2());

            if (!dependentTaskIdsMapping.containsKey(taskId)) {
                dependentTaskIdsMapping.put(taskId, dependentTasks);
            }
        });

        return dependentTaskIdsMapping;
    }
}
