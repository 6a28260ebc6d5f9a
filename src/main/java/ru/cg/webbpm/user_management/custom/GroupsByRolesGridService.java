/*
 * Lists the groups that hold one role, with paging, sorting and filtering. loadData takes the
 * filter whose component GUID matches this component's object id, reads its first value as the
 * role id, and passes the remaining filters with offset, limit and sorting to the role service.
 * Each group becomes a row keyed by its id, with name, created and updated cells.
 */
package ru.cg.webbpm.user_management.custom;

import component.grid.utils.GridColumnIdUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import model.Filter;
import model.grid.GridRow;
import model.grid.GridRows;
import model.grid.SortInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;

import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.security.api.model.Group;
import ru.cg.webbpm.modules.security.api.service.RoleService;

import service.GridService;
import service.grid.BaseStaticGridLoadingService;

public class GroupsByRolesGridService extends BaseStaticGridLoadingService<GridRow> implements GridService {

	@Autowired
	private RoleService roleService;

	@Override
	@Secured("USER_MANAGEMENT.GROUP.LIST")
	public GridRows loadData(Integer offset, Integer limit, Filter[] filters, SortInfo[] sortInfos) {
		Filter roleFilter = getRoleFilter(filters);
		// Removing the role filter keeps it from being applied as a column filter on group fields.
		Filter[] otherFilters = getOtherFilters(filters);

		// Without a role filter value the grid is empty instead of listing groups for no role.
		if (roleFilter != null && roleFilter.filterModels != null && roleFilter.filterModels.length != 0) {
			// Only the first filter model counts, and its value must be a String or the cast
			// throws.
			String roleId = (String) roleFilter.filterModels[0].getValue();
			LoadOptions options = getOptions(offset, limit, otherFilters, sortInfos);
			Collection<Group> groups = roleService.getGroups(roleId, options);

			List<GridRow> rows = groups.stream()
					.map(this::processRow)
					.collect(Collectors.toList());

			return new GridRows(rows);
		}
		return new GridRows(Collections.emptyList());
	}

	private Filter getRoleFilter(Filter[] filters) {
		return Arrays.stream(filters)
				.filter(filterModel -> getObjectId().equals(filterModel.getComponentGuid()))
				.findAny()
				.orElse(null);
	}

	private Filter[] getOtherFilters(Filter[] filters) {
		return Arrays.stream(filters)
				.filter(filterModel -> !getObjectId().equals(filterModel.getComponentGuid()))
				.toArray(Filter[]::new);
	}

	private GridRow processRow(Group group) {
		GridRow row = new GridRow();
		// The group id is the row key, which the grid uses to identify the selected row.
		row.put(GridColumnIdUtils.ROW_UID, group.id());
		putCellValue(row, "group$name", group.name());
		putCellValue(row, "group$created", group.created());
		putCellValue(row, "group$updated", group.updated());
		return row;
	}

	@Override
	protected GridRow createGridRow() {
		return new GridRow();
	}
}
