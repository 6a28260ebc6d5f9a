/*
 * Turns client filter trees into entity filter groups for the database layer. Each filter model
 * goes through the component script found by its component GUID, which supplies the column, the
 * converted value and the multi-value operator. Nested filters convert recursively into nested
 * groups. Models bound to another graph provider are dropped during group conversion.
 */
package service;

import component.field.persist.filter.AbstractGraphFilterComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import model.Filter;
import model.FilterModel;

import org.springframework.util.StringUtils;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.condition.Operator;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilterGroup;
import ru.cg.webbpm.modules.database.bean.filter.FilterOperation;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

public abstract class BehaviorWithGraphFilter extends Behavior {

    /**
     * Finds the component by GUID and casts it to a graph filter component. The component converts
     * the raw value to its column's type, while the operation comes from the model unchanged.
     */
    @SuppressWarnings("unchecked")
    protected EntityFilter getComponentFilter(String componentGuid, FilterModel filterModel) {
        AbstractGraphFilterComponent<Object, Object> script = (AbstractGraphFilterComponent<Object, Object> ) getScriptInObject(componentGuid, AbstractGraphFilterComponent.class);
        EntityColumn columnForFilter = script.getColumnForFilter();
        FilterOperation filterOperation = filterModel.getOperation();
        Object convertedValue = script.convertData(filterModel.getValue());
        Operator multiValueOperator = script.getMultiValueOperator();
        return new EntityFilter(convertedValue, filterOperation, columnForFilter, multiValueOperator);
    }

    /**
     * Builds one group joined by the filter's operator; it holds this filter's own models plus a
     * recursively converted subgroup for each nested filter.
     */
    protected EntityFilterGroup convertToComponentFilterGroup(Filter filter) {
        EntityFilterGroup entityFilterGroup = new EntityFilterGroup(new ArrayList<>(), filter.getOperator());
        entityFilterGroup.addEntityFilters(convertFilterModels(filter));
        entityFilterGroup.addEntityFilterGroups(convertFilters(filter.filters));
        return entityFilterGroup;
    }

    protected List<EntityFilter> convertFilterModels(Filter filter) {
        return Arrays.stream(filter.filterModels)
                .map(filterModel -> getComponentFilter(filter.componentGuid, filterModel))
                .filter(entityFilter -> {
                    // A model is kept when its column has no graph provider id, or when the id
                    // equals this behavior's object id; any other id means the column belongs to
                    // another source.
                    String graphProviderId = entityFilter.getEntityColumn().getGraphProviderId();
                    return !StringUtils.hasText(graphProviderId) || Objects.equals(graphProviderId, getObjectId());
                })
                .collect(Collectors.toList());
    }

    protected List<EntityFilterGroup> convertFilters(Filter[] filters) {
        return Arrays.stream(filters)
                .map(this::convertToComponentFilterGroup)
                .collect(Collectors.toList());
    }

    /**
     * Top-level entry point: a filter with no nested filters and exactly one model becomes a
     * direct entity filter; anything else becomes a subgroup. The direct path does not apply the
     * graph-provider check done in convertFilterModels.
     */
    protected EntityFilterGroup getEntityFilterGroup(Filter[] filters) {
        EntityFilterGroup entityFilterGroup = new EntityFilterGroup();
        for (Filter filter : filters) {
            if (filter.getFilters().length == 0 && filter.filterModels.length == 1) {
                EntityFilter entityFilter = getComponentFilter(filter.componentGuid, filter.filterModels[0]);
                entityFilterGroup.addEntityFilter(entityFilter);
            } else {
                entityFilterGroup.addEntityFilterGroup(convertToComponentFilterGroup(filter));
            }
        }
        return entityFilterGroup;
    }
}
