package service;

import component.grid.utils.GridColumnIdUtils;

import dao.TreeGridLoadDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import model.Filter;
import model.grid.TreeGridRow;
import model.grid.TreeGridRows;

import property.enums.GridDisplayType;
import property.grid.GridColumn;
import property.grid.GridColumns;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.NonPageableLoadOptions;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.filter.FilterOperation;

import service.grid.AbstractDependentGridService;

import utils.QueryUtils;

/**
 * Tree grid service that loads a flat table and nests rows under their parents by comparing each
 * row's parent key with another row's "row_uid".
 */
public class TreeGridServiceImpl extends AbstractDependentGridService<TreeGridRow> implements TreeGridService
{
	public TreeGridLoadDao loadDao;

	@Override
	public void start()
	{
		super.start();
		// Adds the parent key column as an extra grid column, so every converted row also carries
		// its parent reference, which root and child matching read.
		GridColumn gridColumn = new GridColumn();
		gridColumn.field = loadDao.getParentPKColumn();
		gridColumn.displayType = GridDisplayType.ONE_COLUMN;
		GridColumns gridColumns = new GridColumns();
		gridColumns.columnSorts = ((GridColumns) columns).columnSorts;
		// Builds a new array instead of changing the configured one; the parent column always ends
		// up last.
		gridColumns.columns = Stream.concat(Arrays.stream(columns.columns()), Arrays.stream(new GridColumn[]{gridColumn})).toArray(GridColumn[]::new);
		columns = gridColumns;
	}

	/**
	 * Loads every row without paging and returns only root rows, with descendants nested inside
	 * them.
	 */
	@Override
	public TreeGridRows loadData(final String mainColumnName, final boolean rootIdEqualParentId)
	{
		return new TreeGridRows(loadDataInternal(mainColumnName, rootIdEqualParentId));
	}

	private List<TreeGridRow> loadDataInternal(final String mainColumnName, final boolean rootIdEqualParentId)
	{
		NonPageableLoadOptions loadOptions = new NonPageableLoadOptions();
		loadOptions.setSortFields(getSortOrders(null));

		// get id of this entity
		EntityColumn idField = QueryUtils.getIdField(loadDao);

		// add parentPK and id columns to dynamically created columns
		Set<EntityColumn> columns = this.getEntityColumnsForLoad();
		// Parent key and id are added to the load set because root and child matching fail without
		// them even when they are not displayed.
		columns.add(loadDao.getParentPKColumn());
		columns.add(idField);

		// load all data from database
		List<TableRow> rawData = loadDao.load(columns, loadOptions);

		// generate grid rows with generated data
		List<TreeGridRow> processedRows = convertRawLoadedData(rawData, idField);

		// set name for every grid row
		processedRows.forEach(row -> row.put("name", row.get(mainColumnName)));

		// show children by default
		processedRows.forEach(row -> row.put(TreeGridRow.SHOW_CHILDREN, true));

		// remove main column values, because they already are in "name" column
		processedRows.forEach(row -> row.remove(mainColumnName));

		// filter only root rows
		List<TreeGridRow> rootRows = processedRows.stream()
				.filter(row -> rootIdEqualParentId ? Objects.equals(row.get(loadDao.getParentFkName()), row.get(GridColumnIdUtils.ROW_UID)) :
						(row.get(loadDao.getParentFkName()) == null || row.get(loadDao.getParentFkName()).toString().isEmpty()))
				.collect(Collectors.toList());

		// resolve children for every root row
		rootRows.forEach(treeGridRow -> treeGridRow.addChildren(resolveChildren(treeGridRow, processedRows)));
		// Rows whose parent never resolves to a root are dropped from the result, because only
		// root rows and their nested children are returned.
		return rootRows;
	}

	/**
	 * Resolve all children rows of given root row.
	 * @param treeGridRow root row
	 * @param allRows     all grid rows
	 */
	List<TreeGridRow> resolveChildren(final TreeGridRow treeGridRow, final List<TreeGridRow> allRows)
	{
		// resolve children for given root row, it will filter it from all rows
		Object key = treeGridRow.get(GridColumnIdUtils.ROW_UID);
		// The check row_uid != key compares references, not values, so it excludes the row itself
		// only when both hold the same object.
		List<TreeGridRow> children = allRows.stream()
				.filter(row -> row.get(loadDao.getParentFkName()) != null
						&& row.get(loadDao.getParentFkName()).equals(key) && row.get(GridColumnIdUtils.ROW_UID) != key)
				.collect(Collectors.toList());
		// With no children an immutable empty list is returned, so callers must not add to the
		// result.
		if (children != null && !children.isEmpty())
		{
			// if we resolved at least one children, than need to check every children
			// on children for them, so recursively calling resolveChildren method
			for (TreeGridRow childRow : children)
			{
				// Recursion runs once per nesting level; a parent cycle among non-root rows never
				// ends and overflows the stack.
				childRow.addChildren(resolveChildren(childRow, allRows));
			}
			return children;
		}
		else
		{
			// children was not resolved, so returning empty list
			return Collections.emptyList();
		}
	}

	/**
	 * Entity must contain field for referring to parent entity
	 * parentId can be null, when we resolve root rows
	 */
	protected EntityFilter getFilterByParent(Object parentId)
	{
		// A null parent id gives an IS_NULL filter for root rows; any other value gives EQUAL on
		// the parent column.
		FilterOperation operation;
		if (parentId == null)
		{
			operation = FilterOperation.IS_NULL;
		}
		else
		{
			operation = FilterOperation.EQUAL;
		}
		return new EntityFilter(parentId, operation, loadDao.getParentPKColumn());
	}

	/**
	 * Unlike loadData, this path applies filters, loads through the recursive DAO call and does
	 * not force "showChildren" to true on every row.
	 */
	@Override
	public TreeGridRows loadFilteredData(final String mainColumnName, final Filter[] filters, final boolean loadChildren, final boolean rootIdEqualParentId)
	{
		NonPageableLoadOptions loadOptions = new NonPageableLoadOptions();
		loadOptions.setSortFields(getSortOrders(null));
		loadOptions.setEntityFilterGroup(getEntityFilterGroup(filters));
		EntityColumn idField = QueryUtils.getIdField(loadDao);
		Set<EntityColumn> columns = this.getEntityColumnsForLoad();
		columns.add(loadDao.getParentPKColumn());
		columns.add(idField);
		// loadChildren is passed both to the recursive load and to the conversion, which copies
		// the stored show-children flag only when it is true.
		List<TableRow> rawData = loadDao.loadRecursively(loadDao.getParentPKColumn(), columns, loadOptions, loadChildren);
		List<TreeGridRow> processedRows = convertRawLoadedData(rawData, idField, loadChildren);
		processedRows.forEach(row -> row.put("name", row.get(mainColumnName)));
		processedRows.forEach(row -> row.remove(mainColumnName));
		// In rootIdEqualParentId mode a row whose parent is its own id marks a root, and a row
		// without a parent is none; otherwise null or an empty string marks a root.
		List<TreeGridRow> rootRows = processedRows.stream()
				.filter(row -> rootIdEqualParentId ? Objects.equals(row.get(loadDao.getParentFkName()), row.get(GridColumnIdUtils.ROW_UID)) :
						(row.get(loadDao.getParentFkName()) == null || row.get(loadDao.getParentFkName()).toString().isEmpty()))
				.collect(Collectors.toList());
		rootRows.forEach(treeGridRow -> treeGridRow.addChildren(resolveChildren(treeGridRow, processedRows)));
		return new TreeGridRows(rootRows);
	}

	@Override
	protected TreeGridRow createGridRow()
	{
		return new TreeGridRow();
	}

	/**
	 * Convert loaded {@link TableRow}s to {@link TreeGridRow}s.
	 * Add info for resolving children for deep tree structures
	 *
	 * @param rawData  list of loaded {@link TableRow}s
	 * @param idColumn column holding the row id
	 * @return list of generated {@link TreeGridRow}s
	 */
	private List<TreeGridRow> convertRawLoadedData(final List<TableRow> rawData, final EntityColumn idColumn, boolean loadChildren)
	{
		List<TreeGridRow> gridRows = new ArrayList<>();
		for (TableRow rawRow : rawData)
		{
			TreeGridRow gridRow = createGridRow();
			Map<EntityColumn, Object> columnToDataMap = rawRow.getColumnToDataMap();
			// Rows lacking the id column get no "row_uid" and no "showChildren" entry here, so
			// they never match as children.
			if (columnToDataMap.containsKey(idColumn))
			{
				gridRow.put(GridColumnIdUtils.ROW_UID, columnToDataMap.get(idColumn));
				if (columnToDataMap.containsKey(loadDao.getShowChildrenColumn()))
				{
					if (loadChildren)
					{
						gridRow.put(TreeGridRow.SHOW_CHILDREN, columnToDataMap.get(loadDao.getShowChildrenColumn()));
					}
					else
					{
						gridRow.put(TreeGridRow.SHOW_CHILDREN, true);
					}
				}
			}
			// Column values are written after "row_uid" and "showChildren", so a grid column
			// mapped to one of those keys overwrites it.
			for (GridColumn gridColumn : columns.columns())
			{
				Map.Entry<String, Object> entry = getValueEntry(gridColumn, columnToDataMap);
				gridRow.put(entry.getKey(), entry.getValue());
			}
			gridRows.add(gridRow);
		}
		return gridRows;
	}
}
