/*
 * Tree-shaped filter description: a component GUID and an operator, plus arrays of nested Filter
 * entries and FilterModel entries.
 */
package model;

import ru.cg.webbpm.modules.database.bean.entity_graph.condition.Operator;
import ru.cg.webbpm.modules.webkit.annotations.Model;

@Model
public class Filter {

    public String componentGuid;
    public Operator operator;
    /**
     * Both arrays start empty rather than null, so a freshly built filter can be iterated without
     * a null check, though the setters can still store null.
     */
    public Filter[] filters = {};
    public FilterModel[] filterModels = {};

    public String getComponentGuid() {
        return componentGuid;
    }

    public void setComponentGuid(String componentGuid) {
        this.componentGuid = componentGuid;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public FilterModel[] getFilterModels() {
        return filterModels;
    }
    public void setFilterModels(FilterModel[] filterModels) {
        this.filterModels = filterModels;
    }

    public Filter[] getFilters() {
        return filters;
    }

    public void setFilters(Filter[] filters) {
        this.filters = filters;
    }
}
