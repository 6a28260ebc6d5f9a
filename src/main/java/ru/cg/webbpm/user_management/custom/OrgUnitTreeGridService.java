/*
 * Builds the org unit tree grid. Both load paths turn each unit into a row with id, name, code and
 * parent id, take rows without a parent as roots, and attach children by matching a row's parent
 * id to another row's id, recursing downward. loadFilteredData asks the service, through
 * getWithParents, for units matching the grid's entity filters; loadData loads every unit.
 * mainColumnName, loadChildren and rootIdEqualParentId do not change the result.
 */
package ru.cg.webbpm.user_management.custom;

import component.grid.utils.GridColumnIdUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import model.Filter;
import model.grid.TreeGridRow;
import model.grid.TreeGridRows;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;

import ru.cg.webbpm.modules.database.api.dao.option.NonPageableLoadOptions;
import ru.cg.webbpm.modules.security.api.model.OrgUnit;
import ru.cg.webbpm.modules.security.api.service.OrgUnitService;

import service.BehaviorWithGraphFilter;
import service.TreeGridService;

public class OrgUnitTreeGridService extends BehaviorWithGraphFilter implements TreeGridService {

	private static final String NAME_COLUMN_NAME = "name";
	private static final String CODE_COLUMN_NAME = "org_unit$code";
	/**
	 * Parent id key; a null value here is what marks a row as a root.
	 */
	private static final String PARENT_PK_COLUMN_NAME = "org_unit$parentId";

	@Autowired
	private OrgUnitService orgUnitService;

	@Override
	public void start() {
	}

	@Override
	@Secured("USER_MANAGEMENT.ORG_UNIT.LIST")
	public TreeGridRows loadFilteredData(String mainColumnName, Filter[] filters, boolean loadChildren, boolean rootIdEqualParentId) {
		NonPageableLoadOptions options = new NonPageableLoadOptions();
		options.setEntityFilterGroup(getEntityFilterGroup(filters));
		List<OrgUnit> orgUnitList = orgUnitService.getWithParents(options);
		List<TreeGridRow> processedOrgUnits = getTreeGridRowList(orgUnitList);

		// A row whose parent id is set but not among the loaded rows is neither a root nor any
		// row's child, so it is left out of the tree.
		List<TreeGridRow> rootRows = processedOrgUnits.stream().filter(row -> row.get(PARENT_PK_COLUMN_NAME) == null).collect(Collectors.toList());
		rootRows.forEach(treeGridRow -> treeGridRow.addChildren(resolveChildren(treeGridRow, processedOrgUnits)));
		return new TreeGridRows(rootRows);
	}

	@Override
	@Secured("USER_MANAGEMENT.ORG_UNIT.LIST")
	public TreeGridRows loadData(String mainColumnName, boolean rootIdEqualParentId) {
		return new TreeGridRows(loadDataInternal(mainColumnName));
	}

	private List<TreeGridRow> loadDataInternal(String mainColumnName) {
		List<OrgUnit> orgUnitList = orgUnitService.get();
		List<TreeGridRow> processedOrgUnits = getTreeGridRowList(orgUnitList);

		List<TreeGridRow> rootRows = processedOrgUnits.stream().filter(row -> row.get(PARENT_PK_COLUMN_NAME) == null).collect(Collectors.toList());
		rootRows.forEach(treeGridRow -> treeGridRow.addChildren(resolveChildren(treeGridRow, processedOrgUnits)));
		return rootRows;
	}

	/**
	 * Example: A (no parent), B (parent A), C (parent B) give roots [A]; A gets [B], B gets [C], C
	 * gets an empty list. Every level scans all rows, so the work grows with the square of the row
	 * count.
	 */
	List<TreeGridRow> resolveChildren(TreeGridRow treeGridRow, List<TreeGridRow> allRows) {
		Object key = treeGridRow.get(GridColumnIdUtils.ROW_UID);
		// Ids are compared with equals, so parent ids and row ids must be of the same type to
		// match.
		List<TreeGridRow> children = allRows.stream().filter(row -> row.get(PARENT_PK_COLUMN_NAME) != null && row.get(PARENT_PK_COLUMN_NAME).equals(key)).collect(Collectors.toList());
		if (children == null || children.isEmpty()) {
			// An empty list marks a leaf and ends the recursion.
			return Collections.EMPTY_LIST;
		}
		for (TreeGridRow childRow : children) {
			childRow.addChildren(resolveChildren(childRow, allRows));
		}
		return children;
	}

	private List<TreeGridRow> getTreeGridRowList(List<OrgUnit> orgUnits) {
		List<TreeGridRow> processedOrgUnits = new ArrayList<>();
		orgUnits.forEach(orgUnit -> {
			TreeGridRow tgr = new TreeGridRow();
			tgr.put(GridColumnIdUtils.ROW_UID, orgUnit.id());
			tgr.put(NAME_COLUMN_NAME, orgUnit.name());
			tgr.put(CODE_COLUMN_NAME, orgUnit.code());
			tgr.put(PARENT_PK_COLUMN_NAME, orgUnit.parentId());
			processedOrgUnits.add(tgr);
		});
		return processedOrgUnits;
	}
}
