/*
 * Serves the grid of groups bound to a user and the link field that edits those bindings. loadData
 * picks out the filter whose component guid equals this component's object id, reads the user id
 * from its first model, and passes the remaining filters on as load options. loadDataByKeyValue
 * lists the user's group links with their creation time. loadRows turns chosen group ids into
 * rows. saveRows compares the submitted group ids with the current ones to bind and unbind groups.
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
import ru.cg.webbpm.modules.security.api.model.Group;
import ru.cg.webbpm.modules.security.api.model.UserGroup;
import ru.cg.webbpm.modules.security.api.service.GroupService;
import ru.cg.webbpm.modules.security.api.service.UserService;
import ru.cg.webbpm.user_management.UserManagementUtils;

import service.GridService;
import service.field.LinkFieldService;
import service.grid.BaseStaticGridLoadingService;

public class UserGroupGridService extends BaseStaticGridLoadingService<GridRow> implements GridService, LinkFieldService<String> {

	@Autowired
	private UserService userService;

	@Autowired
	private GroupService groupService;

	@Secured("USER_MANAGEMENT.USER.BOUND_GROUPS.LIST")
	@Override
	public GridRows loadData(Integer offset, Integer limit, Filter[] filters, SortInfo[] sortInfos) {
		final Filter userFilter = getUserFilter(filters);
		final Filter[] otherFilters = getOtherFilters(filters);
		// Without a user filter, or with one that has no models, the grid is empty and nothing is
		// queried.
		if (userFilter == null || userFilter.getFilterModels() == null || userFilter.getFilterModels().length == 0)
			return new GridRows(Collections.emptyList());
		// Only the first filter model is used for the user id.
		String userId = (String) userFilter.filterModels[0].getValue();
		// The user filter is left out so it is not applied as a condition on group columns.
		LoadOptions options = getOptions(offset, limit, otherFilters, sortInfos);
		List<Group> groups = userService.getGroups(userId, options);
		List<GridRow> rows = groups.stream().map(this::processRow).collect(Collectors.toList());
		return new GridRows(rows);
	}

	private Filter getUserFilter(Filter[] filters) {
		// If several filters match, findAny may return any of them.
		return Arrays.stream(filters)
			.filter(filterModel -> getObjectId().equals(filterModel.getComponentGuid()))
			.findAny().orElse(null);
	}

	private Filter[] getOtherFilters(Filter[] filters) {
		return Arrays.stream(filters)
			.filter(filterModel -> !getObjectId().equals(filterModel.getComponentGuid()))
			.toArray(Filter[]::new);
	}

	private GridRow processRow(Group group) {
		GridRow row = new GridRow();
		row.put(GridColumnIdUtils.ROW_UID, group.id());
		putCellValue(row, "group$name", group.name());
		return row;
	}

	@Override
	protected GridRow createGridRow() {
		return new GridRow();
	}

	@Secured("USER_MANAGEMENT.USER.BOUND_GROUPS.LIST")
	@Override
	public GridRows loadDataByKeyValue(String userId) {
		// Empty load options mean no paging, so every link of the user is returned.
		List<UserGroup> userGroups = userService.getUserGroupLinks(userId, new LoadOptions());
		List<GridRow> rows = userGroups.stream()
			.map(it -> {
				GridRow row = processRow(it.group());
				// The link creation time is added on top of the plain group row.
				putCellValue(row, "link$created", it.created());
				return row;
			})
			.collect(Collectors.toList());
		return new GridRows(rows);
	}

	@Secured("USER_MANAGEMENT.USER.BOUND_GROUPS.LIST")
	@Override
	public GridRows loadRows(List<String> groupIds) {
		Collection<Group> groups = groupService.get(groupIds);
		List<GridRow> rows = groups.stream().map(this::processRow).collect(Collectors.toList());
		return new GridRows(rows);
	}

	@Secured({"USER_MANAGEMENT.USER.BOUND_GROUPS.BIND","USER_MANAGEMENT.USER.BOUND_GROUPS.UNBIND"})
	@Override
	public void saveRows(String userId, List<String> groupIds) {
		// Current groups are loaded unpaged, so the comparison sees every existing binding.
		Collection<Group> groups = userService.getGroups(userId, new LoadOptions());
		Collection<String> currentGroupIds = groups.stream().map(Group::id).collect(Collectors.toList());
		// Example: current {a, b} and submitted {b, c} give added {c} and deleted {a}.
		Collection<String> addedGroupIds = removeAll(groupIds, currentGroupIds);
		// An empty submission deletes every current group and adds none.
		Collection<String> deletedGroupIds = groupIds.isEmpty() ? currentGroupIds : removeAll(currentGroupIds, groupIds);
		// Either authority opens the method; each kind of change still needs its own.
		UserManagementUtils.checkAuthorityForChange(addedGroupIds, "USER_MANAGEMENT.USER.BOUND_GROUPS.BIND");
		UserManagementUtils.checkAuthorityForChange(deletedGroupIds, "USER_MANAGEMENT.USER.BOUND_GROUPS.UNBIND");
		userService.updateGroups(userId, addedGroupIds, deletedGroupIds);
	}

	/**
	 * Works on a copy so neither argument is changed; removeAll drops every occurrence of each
	 * element found in removingElements.
	 */
	private static <T> Collection<T> removeAll(Collection<T> collection, Collection<T> removingElements) {
		Collection<T> copy = new ArrayList<>(collection);
		copy.removeAll(removingElements);
		return copy;
	}
}
