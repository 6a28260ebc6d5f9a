/*
 * Grid loading base for a grid that depends on another selection. A filter whose component guid is
 * this component's own object id becomes an equality filter on dependencyLink; filters from other
 * components are built by the parent class.
 */
package service.grid;

import model.FilterModel;
import model.grid.GridRow;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.filter.FilterOperation;

public abstract class AbstractDependentGridService<R extends GridRow> extends BaseGridLoadingService<R> {

    @GraphSource(value = GridGraphSource.class, scanMode = GraphSource.ScanMode.SELF)
    public EntityColumn dependencyLink;

    @Override
    protected EntityFilter getComponentFilter(String componentGuid, FilterModel filterModel) {
        return getObjectId().equals(componentGuid) ? getDependencyFilter(filterModel) : super.getComponentFilter(componentGuid, filterModel);
    }

    /**
     * Matches rows whose dependencyLink value equals the filter model's value.
     */
    protected EntityFilter getDependencyFilter(FilterModel filterModel) {
        return new EntityFilter(filterModel.getValue(), FilterOperation.EQUAL, dependencyLink);
    }

}
