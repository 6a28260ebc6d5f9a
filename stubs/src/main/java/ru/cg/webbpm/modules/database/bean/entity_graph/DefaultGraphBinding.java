/* Stand-in for the platform's DefaultGraphBinding: a foreign key from the refOn node's columns to the refTo node's columns. */
package ru.cg.webbpm.modules.database.bean.entity_graph;

import ru.cg.webbpm.modules.database.bean.entity_graph.condition.ConditionGroup;

public class DefaultGraphBinding {

    private String refOnEntityName;
    private EntityColumn[] refOnColumns;
    private String refToEntityName;
    private EntityColumn[] refToColumns;
    private ConditionGroup conditionGroup;
    private boolean required;
    private boolean cyclic;

    public DefaultGraphBinding() {
    }

    public DefaultGraphBinding(String refOnEntityName, EntityColumn[] refOnColumns,
                               String refToEntityName, EntityColumn[] refToColumns) {
        this.refOnEntityName = refOnEntityName;
        this.refOnColumns = refOnColumns;
        this.refToEntityName = refToEntityName;
        this.refToColumns = refToColumns;
    }

    /** The alias of the node holding the foreign key. */
    public String getRefOnEntityName() {
        return refOnEntityName;
    }

    public void setRefOnEntityName(String refOnEntityName) {
        this.refOnEntityName = refOnEntityName;
    }

    /** The foreign key columns, paired by index with getRefToColumns(). */
    public EntityColumn[] getRefOnColumns() {
        return refOnColumns;
    }

    public void setRefOnColumns(EntityColumn[] refOnColumns) {
        this.refOnColumns = refOnColumns;
    }

    /** The alias of the referenced node. */
    public String getRefToEntityName() {
        return refToEntityName;
    }

    public void setRefToEntityName(String refToEntityName) {
        this.refToEntityName = refToEntityName;
    }

    public EntityColumn[] getRefToColumns() {
        return refToColumns;
    }

    public void setRefToColumns(EntityColumn[] refToColumns) {
        this.refToColumns = refToColumns;
    }

    public ConditionGroup getConditionGroup() {
        return conditionGroup;
    }

    public void setConditionGroup(ConditionGroup conditionGroup) {
        this.conditionGroup = conditionGroup;
    }

    /** True gives an inner join, false a left outer join. */
    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /** A cyclic binding closes a loop in the graph and is neither joined nor walked. */
    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }
}
