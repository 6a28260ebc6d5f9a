/*
 * Lists all roles for a grid, passing offset, limit, filters and sorting through getOptions to the
 * role service and mapping each role to a row keyed by its id, with name, created and updated
 * cells.
 */
package ru.cg.webbpm.user_management.custom;

import component.grid.utils.GridColumnIdUtils;

import java.util.List;
import java.util.stream.Collectors;

import model.Filter;
import model.grid.GridRow;
import model.grid.GridRows;
import model.grid.SortInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;

import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.security.api.model.Role;
import ru.cg.webbpm.modules.security.api.service.RoleService;

import service.GridService;
import service.grid.BaseStaticGridLoadingService;

public class RoleGridService extends BaseStaticGridLoadingService<GridRow> implements GridService {

	@Autowired
	private RoleService roleService;

	@Override
	@Secured("USER_MANAGEMENT.ROLE.LIST")
	public GridRows loadData(Integer offset, Integer limit, Filter[] filters, SortInfo[] sortInfos) {
		// All filters go into the query; none is set aside as a parent key, unlike the
		// group-specific grids.
		LoadOptions options = getOptions(offset, limit, filters, sortInfos);
		List<GridRow> rows = roleService.get(options).stream()
				.map(this::processRow)
				.collect(Collectors.toList());

		return new GridRows(rows);
	}

	private GridRow processRow(Role role) {
		GridRow row = new GridRow();
		row.put(GridColumnIdUtils.ROW_UID, role.id());
		putCellValue(row, "role$name", role.name());
		putCellValue(row, "role$created", role.created());
		putCellValue(row, "role$updated", role.updated());
		return row;
	}

	@Override
	protected GridRow createGridRow() {
		return new GridRow();
	}
}
