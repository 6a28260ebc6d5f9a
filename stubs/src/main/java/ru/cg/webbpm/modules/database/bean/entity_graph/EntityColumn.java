/* Stand-in for the platform's EntityColumn: one column of a graph node, named by the node alias (entity) and the column name. */
package ru.cg.webbpm.modules.database.bean.entity_graph;

import java.util.Objects;

public class EntityColumn {

    /** The table side of the column: kept equal to the entity (node alias). */
    public String table;

    private String entity;
    private String name;
    @SuppressWarnings("rawtypes")
    private Class type;
    private String graphProviderId;

    public EntityColumn() {
    }

    public EntityColumn(String entity, String name) {
        this.entity = entity;
        this.table = entity;
        this.name = name;
    }

    public EntityColumn(String entity, String name, Class<?> type) {
        this(entity, name);
        this.type = type;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
        this.table = entity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The Java class of the column's values, or null when not known. */
    @SuppressWarnings("rawtypes")
    public Class getType() {
        return type;
    }

    public void setType(Class<?> type) {
        this.type = type;
    }

    public String getGraphProviderId() {
        return graphProviderId;
    }

    public void setGraphProviderId(String graphProviderId) {
        this.graphProviderId = graphProviderId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EntityColumn)) {
            return false;
        }
        EntityColumn that = (EntityColumn) o;
        return Objects.equals(entity, that.entity) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entity, name);
    }

    @Override
    public String toString() {
        return entity + "." + name;
    }
}
