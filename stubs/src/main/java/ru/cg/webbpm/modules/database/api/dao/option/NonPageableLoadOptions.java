/* Stand-in for the platform's NonPageableLoadOptions: filters, sort order and the load-PK flag of a load. */
package ru.cg.webbpm.modules.database.api.dao.option;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilterGroup;

public class NonPageableLoadOptions {

    private boolean loadPK;
    private EntityFilterGroup entityFilterGroup = new EntityFilterGroup();
    private Map<EntityColumn, SortOrder> sortFields = new LinkedHashMap<>();

    public boolean isLoadPK() {
        return loadPK;
    }

    public void setLoadPK(boolean loadPK) {
        this.loadPK = loadPK;
    }

    /** An AND group on a fresh instance; null only if set so. */
    public EntityFilterGroup getEntityFilterGroup() {
        return entityFilterGroup;
    }

    public void setEntityFilterGroup(EntityFilterGroup entityFilterGroup) {
        this.entityFilterGroup = entityFilterGroup;
    }

    /** The filter group's own mutable filter list (the flat list and the group are one). */
    public List<EntityFilter> getEntityFilters() {
        if (entityFilterGroup == null) {
            entityFilterGroup = new EntityFilterGroup();
        }
        return entityFilterGroup.getEntityFilters();
    }

    /** Replaces the group's own filters with a copy of the given ones. */
    public void setEntityFilters(List<EntityFilter> entityFilters) {
        List<EntityFilter> own = getEntityFilters();
        own.clear();
        if (entityFilters != null) {
            own.addAll(entityFilters);
        }
    }

    /** Insertion-ordered, never null; the order is the ORDER BY priority. */
    public Map<EntityColumn, SortOrder> getSortFields() {
        return sortFields;
    }

    public void setSortFields(Map<EntityColumn, SortOrder> sortFields) {
        this.sortFields = sortFields == null ? new LinkedHashMap<>() : new LinkedHashMap<>(sortFields);
    }

    public void addSortField(EntityColumn column, SortOrder sortOrder) {
        sortFields.put(column, sortOrder);
    }
}
