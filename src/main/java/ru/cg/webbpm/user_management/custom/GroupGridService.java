/*
 * Grid of groups. Filters, paging and sorting become load options for the group service, and each
 * group becomes a row keyed by its id with cells for name, created and updated times. Listing
 * requires the group list authority.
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

import ru.cg.webbpm.modules.security.api.model.Group;
import ru.cg.webbpm.modules.security.api.service.GroupService;

import service.GridService;
import service.grid.BaseStaticGridLoadingService;

public class GroupGridService extends BaseStaticGridLoadingService<GridRow> implements GridService {

    @Autowired
    private GroupService groupService;

    @Override
    @Secured("USER_MANAGEMENT.GROUP.LIST")
    public GridRows loadData(Integer offset, Integer limit, Filter[] filters, SortInfo[] sortInfos) {
        var options = getOptions(offset, limit, filters, sortInfos);
        List<Group> groups = groupService.get(options);

        var rows = groups.stream()
                .map(this::processRow)
                .collect(Collectors.toList());
        return new GridRows(rows);
    }

    private GridRow processRow(Group group) {
        var row = new GridRow();
        // The row uid is the group id, the same id that GroupFormService and
        // GroupDeleteButtonService accept.
        row.put(GridColumnIdUtils.ROW_UID, group.id());

        // Cell ids have the form entity$column and use the same group column names as
        // GroupFormService.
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
