/* Stand-in for the platform's DefaultGraphNode: one table of an entity graph under its alias. */
package ru.cg.webbpm.modules.database.bean.entity_graph;

import ru.cg.webbpm.modules.database.bean.entity_graph.condition.ConditionGroup;

public class DefaultGraphNode {

    private String alias;
    private String schemaName;
    private String tableName;
    private ConditionGroup conditionGroup;
    private EmptyEntityAction emptyEntityAction = EmptyEntityAction.SAVE;

    public DefaultGraphNode() {
    }

    public DefaultGraphNode(String alias, String schemaName, String tableName) {
        this.alias = alias;
        this.schemaName = schemaName;
        this.tableName = tableName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public ConditionGroup getConditionGroup() {
        return conditionGroup;
    }

    public void setConditionGroup(ConditionGroup conditionGroup) {
        this.conditionGroup = conditionGroup;
    }

    /** Never null; SAVE unless set otherwise. */
    public EmptyEntityAction getEmptyEntityAction() {
        return emptyEntityAction;
    }

    public void setEmptyEntityAction(EmptyEntityAction emptyEntityAction) {
        this.emptyEntityAction = emptyEntityAction == null ? EmptyEntityAction.SAVE : emptyEntityAction;
    }
}
