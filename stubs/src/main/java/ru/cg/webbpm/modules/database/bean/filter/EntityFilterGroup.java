/* Stand-in for the platform's EntityFilterGroup: filters and nested groups joined by one operator (AND unless given). */
package ru.cg.webbpm.modules.database.bean.filter;

import java.util.ArrayList;
import java.util.List;

import ru.cg.webbpm.modules.database.bean.entity_graph.condition.Operator;

public class EntityFilterGroup {

    private final List<EntityFilter> entityFilters = new ArrayList<>();
    private final List<EntityFilterGroup> entityFilterGroups = new ArrayList<>();
    private final Operator operator;

    public EntityFilterGroup() {
        this(null, Operator.AND);
    }

    public EntityFilterGroup(List<EntityFilter> entityFilters) {
        this(entityFilters, Operator.AND);
    }

    /** The list is copied: the group keeps its own mutable lists. */
    public EntityFilterGroup(List<EntityFilter> entityFilters, Operator operator) {
        if (entityFilters != null) {
            this.entityFilters.addAll(entityFilters);
        }
        this.operator = operator == null ? Operator.AND : operator;
    }

    /** The group's own mutable list of filters (not those of nested groups). */
    public List<EntityFilter> getEntityFilters() {
        return entityFilters;
    }

    public List<EntityFilterGroup> getEntityFilterGroups() {
        return entityFilterGroups;
    }

    public Operator getOperator() {
        return operator;
    }

    public void addEntityFilter(EntityFilter entityFilter) {
        entityFilters.add(entityFilter);
    }

    public void addEntityFilters(List<EntityFilter> filters) {
        entityFilters.addAll(filters);
    }

    public void addEntityFilterGroup(EntityFilterGroup group) {
        entityFilterGroups.add(group);
    }

    public void addEntityFilterGroups(List<EntityFilterGroup> groups) {
        entityFilterGroups.addAll(groups);
    }
}
