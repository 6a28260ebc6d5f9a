/* Stand-in for the platform's DefaultGraphDao: base of the graph DAOs; the graph, the jOOQ context, graph tables and keys, and filter conditions. */
package ru.cg.webbpm.modules.database.api.entity_graph.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.jooq.Condition;
import org.jooq.DSLContext;
import org.jooq.Field;
import org.jooq.Name;
import org.jooq.Table;
import org.jooq.impl.DSL;
import org.springframework.beans.factory.annotation.Autowired;

import ru.cg.webbpm.modules.database.api.DatabaseStructureManager;
import ru.cg.webbpm.modules.database.api.entity_graph.ConditionBuilder;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;
import ru.cg.webbpm.modules.database.bean.QueryTable;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultEntityGraph;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultGraphNode;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilterGroup;
import ru.cg.webbpm.modules.database.bean.metadata.Column;

public class DefaultGraphDao {

    /** The entity graph the DAO works on (configured). */
    public DefaultEntityGraph graph;

    @Autowired(required = false)
    protected DslProvider dslProvider;

    @Autowired(required = false)
    protected DatabaseStructureManager databaseStructureManager;

    /** Builds the fixed conditions of the graph, its nodes and bindings. */
    protected final ConditionBuilder conditionBuilder = new ConditionBuilder(this::filterField);

    private DSLContext dsl;

    public DefaultGraphDao() {
    }

    public DefaultGraphDao(DefaultEntityGraph graph, DSLContext dsl, DslProvider dslProvider) {
        this.graph = graph;
        this.dsl = dsl;
        this.dslProvider = dslProvider;
    }

    public void setDatabaseStructureManager(DatabaseStructureManager databaseStructureManager) {
        this.databaseStructureManager = databaseStructureManager;
    }

    /** The data source name getDsl() resolves; loaders override it with their configured one. */
    protected String getDatasourceJndiName() {
        return null;
    }

    /** The context given to the constructor, else the one of getDatasourceJndiName(). */
    protected DSLContext getDsl() {
        return getDsl(getDatasourceJndiName());
    }

    /** The context given to the constructor, else the one of the named data source (null: default). */
    protected DSLContext getDsl(String datasourceJndiName) {
        return dsl != null ? dsl : dslProvider.getDslContext(datasourceJndiName);
    }

    /** "schema"."table" as "alias". */
    protected Table<?> getTableWithAlias(DefaultGraphNode node) {
        Name name = node.getSchemaName() == null || node.getSchemaName().isEmpty()
                ? DSL.name(node.getTableName())
                : DSL.name(node.getSchemaName(), node.getTableName());
        return DSL.table(name).as(node.getAlias());
    }

    /** The node table's metadata, if the table exists. */
    protected Optional<ru.cg.webbpm.modules.database.bean.metadata.Table> getStructureTable(DefaultGraphNode node) {
        return databaseStructureManager.getDatabase().getTable(node.getSchemaName(), node.getTableName());
    }

    /** The node table's primary key columns (entity = node alias, typed), in key order; null when unknown. */
    public EntityColumn[] getGraphNodeTablePkFields(DefaultGraphNode node) {
        List<Column> primaryKey = getStructureTable(node)
                .map(ru.cg.webbpm.modules.database.bean.metadata.Table::getPrimaryKey)
                .orElse(null);
        if (primaryKey == null) {
            return null;
        }
        return primaryKey.stream()
                .map(column -> new EntityColumn(node.getAlias(), column.getName(), column.getType()))
                .toArray(EntityColumn[]::new);
    }

    /** The table of the node with this alias, as a QueryTable (schema, table, alias). */
    protected Optional<QueryTable> getTableByAlias(String alias) {
        return Optional.ofNullable(graph.getNodeByName(alias))
                .map(node -> new QueryTable(node.getSchemaName(), node.getTableName(), node.getAlias()));
    }

    /** The group's condition over "alias"."column"; noCondition() for an absent or empty group. */
    protected Condition getFilterCondition(EntityFilterGroup entityFilterGroup) {
        return conditionBuilder.build(entityFilterGroup);
    }

    /** The same condition over "tableName"."entity.name" (just "entity.name" for an empty name). */
    protected Condition getFilterCondition(EntityFilterGroup entityFilterGroup, String tableName) {
        return new ConditionBuilder(column -> toJooqField(column, tableName)).build(entityFilterGroup);
    }

    /** One condition per filter, in a mutable list. */
    protected List<Condition> getFilterConditions(List<EntityFilter> entityFilters) {
        List<Condition> conditions = new ArrayList<>();
        entityFilters.forEach(filter -> conditions.add(conditionBuilder.build(filter)));
        return conditions;
    }

    /** A column of a derived table whose columns are named "entity.name". */
    protected Field<Object> toJooqField(EntityColumn entityColumn, String tableName) {
        return tableName == null || tableName.isEmpty()
                ? DSL.field(DSL.name(entityColumn.toString()))
                : DSL.field(DSL.name(tableName, entityColumn.toString()));
    }

    /** "entity"."name", typed with the column class, or with the catalog's type for the node table. */
    @SuppressWarnings("unchecked")
    private Field<Object> filterField(EntityColumn column) {
        Class<?> type = column.getType();
        if (type == null && graph != null && databaseStructureManager != null) {
            DefaultGraphNode node = graph.getNodeByName(column.getEntity());
            if (node != null) {
                type = getStructureTable(node)
                        .flatMap(table -> table.getColumn(column.getName()))
                        .<Class<?>>map(Column::getType)
                        .orElse(null);
            }
        }
        Class<?> fieldType = type != null ? type : Object.class;
        return (Field<Object>) DSL.field(DSL.name(column.getEntity(), column.getName()), fieldType);
    }
}
