/*
 * Swaps the filter for this grid's own component for a primary-key filter; filters for any other
 * component guid go to the inherited lookup.
 */
package component.complex;

import model.FilterModel;

import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;

import service.GridServiceImpl;

public class FilterableByPKGridService extends GridServiceImpl {

    @Override
    protected EntityFilter getComponentFilter(String componentGuid, FilterModel filterModel) {
        return getObjectId().equals(componentGuid) ? getPkFilter(filterModel) : super.getComponentFilter(componentGuid, filterModel);
    }

    private EntityFilter getPkFilter(FilterModel filterModel) {
        // Only the first primary key field from getPkFields is used; if there are no key fields,
        // next() throws NoSuchElementException.
        return new EntityFilter(filterModel.getValue(), filterModel.getOperation(), loadDao.getPkFields().iterator().next());
    }
}
