/*
 * Loads an editable grid's default rows from a DAO and turns each table row into a GridRow keyed
 * by column object ids. start() must run first: it collects the child GridColumn scripts and
 * builds the id-to-loadable map, and loadDefaultValue depends on both. A load requests the union
 * of every loadable column's entity columns plus the id column, sorted by columnSorts. Each raw
 * row is then converted, with its id stored under ROW_UID. When no DAO is set, an empty GridRows
 * is returned.
 */
package service.editablegrid.defaultloading;

import component.grid.columns.GridColumn;
import component.grid.columns.LoadableGridColumn;
import component.grid.utils.GridColumnIdUtils;

import database.dao.DefaultLoadDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import model.grid.GridRow;
import model.grid.GridRows;

import property.grid.ColumnSort;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.field.FieldDefaultValueService;

import utils.QueryUtils;
import utils.SortUtils;

public class EditableGridDefaultValueServiceImpl extends Behavior implements FieldDefaultValueService<GridRows> {

    /**
     * Every child GridColumn script, set in start(). Non-loadable columns are kept here and
     * filtered out wherever values are read.
     */
    private List<GridColumn> columns;
    public DefaultLoadDao loadDao;
    public ColumnSort[] columnSorts;

    /**
     * Keyed by getObjectId(). If two loadable columns share an id, the one put later replaces the
     * earlier one.
     */
    private Map<String, LoadableGridColumn<?>> guidToLoadableMapping;

    @Override
    public void start() {
        columns = new ArrayList<>(getScriptsInChildren(GridColumn.class));
        // Built from the columns list, so it must come after that list is filled.
        guidToLoadableMapping = getGuidToLoadableMapping();
    }

    private Map<String, LoadableGridColumn<?>> getGuidToLoadableMapping() {
        Map<String, LoadableGridColumn<?>> mapping = new HashMap<>();
        columns.stream()
                .filter(column -> column instanceof LoadableGridColumn)
                .map(column -> (LoadableGridColumn<?>) column)
                .forEach(loadable -> mapping.put(loadable.getObjectId(), loadable));
        return mapping;
    }

    @Override
    public GridRows loadDefaultValue() {
        if (loadDao == null) {
            return new GridRows(Collections.emptyList());
        }

        // The id column is added so each converted row can carry its ROW_UID. Because the set
        // removes duplicates, it is requested once even if a loadable column already asks for it.
        EntityColumn idColumn = QueryUtils.getIdField(loadDao);
        // This local set is separate from the columns field; it holds entity columns, not grid
        // columns.
        Set<EntityColumn> columns = getEntityColumnsForLoad();
        columns.add(idColumn);

        // Sort order comes from columnSorts through SortUtils. Row order in the result follows the
        // DAO's returned order.
        List<TableRow> rawData = loadDao.load(columns,
                SortUtils.getLoadOptionsWithSetSortFields(columnSorts));
        List<GridRow> processedRows = convertRawLoadedData(rawData);

        return new GridRows(processedRows);
    }

    private List<GridRow> convertRawLoadedData(List<TableRow> rawData) {
        return rawData.stream()
                .map(this::convertRawLoadedRow)
                .collect(Collectors.toList());
    }

    private GridRow convertRawLoadedRow(TableRow rawRow) {
        // The id field is looked up again for each row rather than passed in from
        // loadDefaultValue.
        EntityColumn idColumn = QueryUtils.getIdField(loadDao);
        GridRow gridRow = new GridRow();
        Map<EntityColumn, Object> columnToDataMap = rawRow.getColumnToDataMap();
        // ROW_UID is set only when the row's data contains the id column. Otherwise the row has no
        // uid entry.
        if (columnToDataMap.containsKey(idColumn)) {
            gridRow.put(GridColumnIdUtils.ROW_UID, columnToDataMap.get(idColumn));
        }
        columns.stream()
                .filter(column -> column instanceof LoadableGridColumn)
                .map(column -> (LoadableGridColumn<?>) column)
                .forEach(loadable -> {
                    String columnGuid = loadable.getObjectId();
                    // Each loadable column reads from the whole column-to-data map, so one grid
                    // value may be built from several entity columns. The result is stored as is
                    // under the column's id, null included.
                    Object valueForLoad = loadable.extractValueForLoad(columnToDataMap);
                    gridRow.put(columnGuid, valueForLoad);
                });
        return gridRow;
    }

    private Set<EntityColumn> getEntityColumnsForLoad() {
        Set<EntityColumn> entityColumns = new HashSet<>();
        // Union of the entity columns from every loadable column. It is mutable, so the caller can
        // add the id column.
        guidToLoadableMapping.values().forEach(loadable -> entityColumns.addAll(loadable.getEntityColumnsForLoad()));
        return entityColumns;
    }

}
