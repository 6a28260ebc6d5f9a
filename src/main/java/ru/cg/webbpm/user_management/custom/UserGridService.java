/*
 * Serves the user list grid. Paging, filter and sort input become load options, users are fetched
 * with them, and each user is flattened into a row. Unless the request already filters on the org
 * unit id or the current user is a super admin, the list is narrowed to rows matching the current
 * user's org unit. Cell keys follow the entity$field form that the grid columns use.
 */
package ru.cg.webbpm.user_management.custom;

import component.grid.utils.GridColumnIdUtils;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import model.Filter;
import model.grid.GridRow;
import model.grid.GridRows;
import model.grid.SortInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;

import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.filter.FilterOperation;
import ru.cg.webbpm.modules.security.api.model.User;
import ru.cg.webbpm.modules.security.api.runtime.SecurityContext;
import ru.cg.webbpm.modules.security.api.service.UserService;

import service.GridService;
import service.grid.BaseStaticGridLoadingService;

public class UserGridService extends BaseStaticGridLoadingService<GridRow> implements GridService {

	@Autowired
	private UserService userService;

	@Autowired
	private SecurityContext securityContext;

	@Secured("USER_MANAGEMENT.USER.LIST")
	@Override
	public GridRows loadData(Integer offset, Integer limit, Filter[] filters, SortInfo[] sortInfos) {
		LoadOptions options = getOptions(offset, limit, filters, sortInfos);
		// Must run after the options are built, because it inspects the request's filters already
		// in them.
		addOrgUnitFilter(options);
		List<User> users = userService.get(options);
		List<GridRow> rows = users.stream().map(this::processRow).collect(Collectors.toList());
		return new GridRows(rows);
	}

	// Для вывода в таблице только пользователей подразделения, в которое входит текущий,
	// если фильтр по подразделению не задан и текущий пользователь не является супер администратором
	private void addOrgUnitFilter(LoadOptions options) {
		EntityColumn orgUnitIdColumn = new EntityColumn("orgUnit", "id");
		// Matched by EntityColumn equality on orgUnit.id.
		Optional<EntityFilter> orgUnitFilter = options.getEntityFilters().stream()
			.filter(entityFilter -> entityFilter.getEntityColumn().equals(orgUnitIdColumn)).findAny();
		// An explicit org unit filter from the request wins, and no restriction is added.
		if (orgUnitFilter.isPresent())
			return;
		if (!userService.isCurrentUserSuperAdmin()) {
			String currentUserAccountId = securityContext.getCurrentUserAccountId();
			// The current user's own org unit id is the value compared against the
			// id_for_recursive column.
			String orgUnitId = userService.get(currentUserAccountId).orgUnit().id();
			EntityColumn orgUnitIdColumnForRecursive = new EntityColumn("orgUnit", "id_for_recursive");
			options.getEntityFilters().add(new EntityFilter(orgUnitId, FilterOperation.EQUAL, orgUnitIdColumnForRecursive));
		}
	}

	private GridRow processRow(User user) {
		GridRow row = new GridRow();
		// The row uid is the user id, so row selection maps straight back to a user.
		row.put(GridColumnIdUtils.ROW_UID, user.id());
		putCellValue(row, "user$lastName", user.lastName());
		putCellValue(row, "user$firstName", user.firstName());
		putCellValue(row, "user$middleName", user.middleName());
		putCellValue(row, "orgUnit$name", user.orgUnit().name());
		putCellValue(row, "user$created", user.created());
		putCellValue(row, "user$email", user.email());
		putCellValue(row, "orgUnit$id", user.orgUnit().id());
		putCellValue(row, "user$locked", user.locked());
		putCellValue(row, "user$username", user.username());
		putCellValue(row, "user$phone", user.phone());
		return row;
	}

	@Override
	protected GridRow createGridRow() {
		return new GridRow();
	}
}
