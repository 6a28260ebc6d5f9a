/*
 * Grid of the roles bound to one authority. The authority id arrives as the filter whose component
 * guid equals this grid's object id. The remaining filters, along with paging and sorting, become
 * load options for the authority service. Each returned role-authority link becomes a row keyed by
 * its own id, with the role name in one cell.
 */
package ru.cg.webbpm.user_management.custom;

import component.grid.utils.GridColumnIdUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import model.Filter;
import model.grid.GridRow;
import model.grid.GridRows;
import model.grid.SortInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;

import ru.cg.webbpm.modules.security.api.model.RoleAuthority;
import ru.cg.webbpm.modules.security.api.service.AuthorityService;

import service.GridService;
import service.grid.BaseStaticGridLoadingService;

public class AuthorityRoleGridService extends BaseStaticGridLoadingService<GridRow> implements GridService {

    @Autowired
    private AuthorityService authorityService;

    @Secured("USER_MANAGEMENT.AUTHORITY.BOUND_ROLE.LIST")
    @Override
    public GridRows loadData(Integer offset, Integer limit, Filter[] filters, SortInfo[] sortInfos) {
        var authorityFilter = getAuthorityFilter(filters);
        var otherFilters = getOtherFilters(filters);
        // Without that filter, or when it has no filter models, the grid is empty and the
        // authority service is not called.
        if (authorityFilter == null || authorityFilter.filterModels == null || authorityFilter.filterModels.length == 0) {
            return new GridRows(Collections.emptyList());
        }
        // Only the first filter model is used. Its value must be a String, or the cast throws.
        var authorityId = (String) authorityFilter.filterModels[0].getValue();

        // Only the other filters go into the load options, so the authority filter is applied
        // solely through the authority id argument.
        var options = getOptions(offset, limit, otherFilters, sortInfos);
        var roleAuthorities = authorityService.getRoleAuthorities(authorityId, options);

        var rows = roleAuthorities.stream()
                .map(this::processRow)
                .collect(Collectors.toList());
        return new GridRows(rows);
    }

    private Filter getAuthorityFilter(Filter[] filters) {
        // Because findAny is used, any one of several matching filters may be picked.
        return Arrays.stream(filters)
                .filter(filterModel -> getObjectId().equals(filterModel.getComponentGuid()))
                .findAny().orElse(null);
    }

    private Filter[] getOtherFilters(Filter[] filters) {
        return Arrays.stream(filters)
                .filter(filterModel -> !getObjectId().equals(filterModel.getComponentGuid()))
                .toArray(Filter[]::new);
    }

    private GridRow processRow(RoleAuthority roleAuthority) {
        var row = new GridRow();
        // The row uid is the link's id, not the role's, so a row identifies the binding itself.
        row.put(GridColumnIdUtils.ROW_UID, roleAuthority.id());

        // The cell id has the form entity$column, here the role name column.
        putCellValue(row, "role$name", roleAuthority.role().name());

        return row;
    }

    @Override
    protected GridRow createGridRow() {
        return new GridRow();
    }
}
