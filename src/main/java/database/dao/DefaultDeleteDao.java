package database.dao;

import java.util.Collection;
import java.util.List;

import org.jooq.Condition;
import org.jooq.DSLContext;
import org.jooq.DeleteWhereStep;
import org.jooq.Field;
import org.jooq.impl.DSL;

import ru.cg.webbpm.modules.database.api.dao.DeleteDao;
import ru.cg.webbpm.modules.database.api.entity_graph.dao.DefaultGraphDao;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;
import ru.cg.webbpm.modules.database.api.utils.QueryUtils;
import ru.cg.webbpm.modules.database.bean.QueryTable;
import ru.cg.webbpm.modules.database.bean.Table;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultEntityGraph;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultGraphNode;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;

/**
 * Delete DAO that removes rows either by primary key values on a named table or by entity filters
 * on a graph node.
 */
public class DefaultDeleteDao
        extends DefaultGraphDao
        implements DeleteDao<Object> {

    public DefaultDeleteDao() {
        super();
    }

    public DefaultDeleteDao(DefaultEntityGraph graph, DSLContext dsl, DslProvider dslProvider) {
        super(graph, dsl, dslProvider);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void delete(Table table, Object... pkValues) {
        org.jooq.Table jooqTable = DSL.table(DSL.name(table.getSchemaName(), table.getName()));
        List<EntityColumn> pkColumns = databaseStructureManager.getTablePrimaryKeyFields(new QueryTable(table.getSchemaName(), table.getName(), null));
        DeleteWhereStep delete = getDsl(null).delete(jooqTable);
        // Builds a condition of the form (pk1 = v1 AND pk2 = w1) OR (pk1 = v2 AND pk2 = w2), one
        // group per entry in pkValues.
        Condition conditionAllPkValues = DSL.falseCondition();
        for (int index = 0; index < pkValues.length; index++) {
            Condition condition = null;
            // An entry that is a collection holds one row's key values in key column order; any
            // other entry is the value of a single-column key.
            Object[] rowKey = pkValues[index] instanceof Collection ? ((Collection<?>) pkValues[index]).toArray() : null;
            for (EntityColumn column : pkColumns) {
                Field pkField = QueryUtils.toJooqField(column);
                Condition eqCondition = pkField.eq(rowKey != null ? rowKey[pkColumns.indexOf(column)] : pkValues[index]);
                condition = condition == null ? eqCondition : condition.and(eqCondition);
            }
            conditionAllPkValues = conditionAllPkValues == null ? condition : conditionAllPkValues.or(condition);
        }
        // With no pkValues the condition stays false and nothing is deleted.
        delete.where(conditionAllPkValues).execute();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void delete(List<EntityFilter> list) {
        // An empty filter list deletes nothing.
        if (!list.isEmpty()) {
            // The target table is taken from the first filter's entity, so all filters are
            // expected to name columns of that one node.
            DefaultGraphNode graphNode = graph.getNodeByName(list.get(0).getEntityColumn().getEntity());
            DeleteWhereStep delete = getDsl().delete(getTableWithAlias(graphNode));
            List<Condition> conditions = getFilterConditions(list);
            delete.where(conditions).execute();
        }
    }
}
