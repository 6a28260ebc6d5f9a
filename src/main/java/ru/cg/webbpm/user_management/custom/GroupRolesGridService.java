/*
 * Serves a grid of the roles bound to one group and saves changes to that binding. loadData finds
 * the filter whose component GUID equals this component's object id, reads its first value as the
 * group id, and passes the other filters with paging and sorting to the group service.
 * loadDataByKeyValue and loadRows build rows for a link field, from the group's role links or from
 * role ids. saveRows compares the selected role ids with the group's current roles and sends only
 * the additions and removals. All three read paths map roles through processRow, so their rows
 * share the same cell keys.
 */
package ru.cg.webbpm.user_management.custom;

import component.grid.utils.GridColumnIdUtils;

import java.util.ArrayList;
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
import ru.cg.webbpm.modules.security.api.model.GroupRole;
import ru.cg.webbpm.modules.security.api.model.Role;
import ru.cg.webbpm.modules.security.api.service.GroupService;
import ru.cg.webbpm.modules.security.api.service.RoleService;
import ru.cg.webbpm.user_management.UserManagementUtils;

import service.GridService;
import service.field.LinkFieldService;
import service.grid.BaseStaticGridLoadingService;

public class GroupRolesGridService extends BaseStaticGridLoadingService<GridRow> implements GridService, LinkFieldService<String> {

	@Autowired
	private GroupService groupService;
	@Autowired
	private RoleService roleService;

	@Override
	@Secured("USER_MANAGEMENT.GROUP.BOUND_ROLE.LIST")
	public GridRows loadData(Integer offset, Integer limit, Filter[] filters, SortInfo[] sortInfos) {
		Filter groupFilter = getGroupFilter(filters);
		// The group filter is left out of this list so it is not also applied as a column filter
		// on the roles.
		Filter[] otherFilters = getOtherFilters(filters);

		// With no group filter, or one holding no values, the grid comes back empty instead of
		// listing roles of no group.
		if (groupFilter != null && groupFilter.filterModels != null && groupFilter.filterModels.length != 0) {
			// Only the first filter model is read, and its value is cast to String, so a value of
			// another type throws ClassCastException.
			String groupId = (String) groupFilter.filterModels[0].getValue();
			LoadOptions options = getOptions(offset, limit, otherFilters, sortInfos);
			List<Role> roles = groupService.getRoles(groupId, options);

			List<GridRow> rows = roles.stream()
					.map(this::processRow)
					.collect(Collectors.toList());

			return new GridRows(rows);
		}
		return new GridRows(Collections.emptyList());
	}

	private Filter getGroupFilter(Filter[] filters) {
		// If several filters carry this component's GUID, findAny may return any one of them.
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

	private GridRow processRow(Role role) {
		GridRow row = new GridRow();
		// The role id becomes the row key; these keys are what saveRows later receives as roleIds.
		row.put(GridColumnIdUtils.ROW_UID, role.id());
		putCellValue(row, "role$name", role.name());
		putCellValue(row, "role$created", role.created());
		putCellValue(row, "role$updated", role.updated());
		return row;
	}

	@Override
	@Secured("USER_MANAGEMENT.GROUP.BOUND_ROLE.LIST")
	public GridRows loadDataByKeyValue(String groupId) {
		List<GroupRole> roles = groupService.getGroupRoleLinks(groupId, new LoadOptions());

		List<GridRow> rows = roles.stream()
				.map(it -> {
					GridRow row = processRow(it.role());
					// link$created holds when the role was bound to the group, a cell that only
					// this path fills.
					putCellValue(row, "link$created", it.created());
					return row;
				})
				.collect(Collectors.toList());

		return new GridRows(rows);
	}

	@Override
	@Secured("USER_MANAGEMENT.GROUP.BOUND_ROLE.LIST")
	public GridRows loadRows(List<String> roleIds) {
		Collection<Role> roles = roleService.get(roleIds);

		List<GridRow> rows = roles.stream()
				.map(this::processRow)
				.collect(Collectors.toList());

		return new GridRows(rows);
	}

	@Override
	@Secured({"USER_MANAGEMENT.GROUP.BOUND_ROLE.BIND", "USER_MANAGEMENT.GROUP.BOUND_ROLE.UNBIND"})
	public void saveRows(String groupId, List<String> roleIds) {
		// Fresh LoadOptions are used here, not the grid's paging or filters, so the diff is taken
		// against what the service returns for the group.
		List<Role> roles = groupService.getRoles(groupId, new LoadOptions());
		Collection<String> currentRoleIds = roles.stream().map(Role::id).collect(Collectors.toList());
		// Example: current {A, B} and selected {B, C} give added {C}; removeAll(current, selected)
		// then gives deleted {A}.
		Collection<String> addedRoleIds = removeAll(roleIds, currentRoleIds);
		// Удаляемые = (Все имеющиеся) - (Имеющиеся и выбранные в гриде)
		Collection<String> deletedRoleIds = roleIds.isEmpty() ? currentRoleIds : removeAll(currentRoleIds, roleIds);
		// Either authority opens the method; each kind of change still needs its own.
		UserManagementUtils.checkAuthorityForChange(addedRoleIds, "USER_MANAGEMENT.GROUP.BOUND_ROLE.BIND");
		UserManagementUtils.checkAuthorityForChange(deletedRoleIds, "USER_MANAGEMENT.GROUP.BOUND_ROLE.UNBIND");
		// Either collection may be empty; both go to the service in a single call.
		groupService.updateRoles(groupId, addedRoleIds, deletedRoleIds);
	}

	private static <T> Collection<T> removeAll(Collection<T> collection, Collection<T> removingElements) {
		// The copy leaves both arguments unchanged; ArrayList.removeAll drops every occurrence of
		// each matching element, duplicates included.
		Collection<T> copy = new ArrayList<>(collection);
		copy.removeAll(removingElements);
		return copy;
	}
	
	@Override
	protected GridRow createGridRow() {
		return new GridRow();
	}
}
