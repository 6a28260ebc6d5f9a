/*
 * Contract for grid data: paged loading is required, while loading with a total count and data
 * export are optional.
 */
package service;

import model.FileModel;
import model.Filter;
import model.grid.GridDataExportFormat;
import model.grid.GridRows;
import model.grid.SortInfo;

public interface GridService {

    GridRows loadData(Integer offset, Integer limit, Filter[] baseFilter, SortInfo[] sortInfos);

    /**
     * Throws UnsupportedOperationException unless an implementation overrides it, as
     * AggregatingColumnsGridV2Service does.
     */
    default GridRows loadDataWithRowCount(Integer offset, Integer limit, Filter[] baseFilter, SortInfo[] sortInfos) {
        throw new UnsupportedOperationException();
    }

    /**
     * Export also throws UnsupportedOperationException unless an implementation overrides it.
     */
    default FileModel exportData(String[] columnIdsToExport, GridDataExportFormat exportFormat, Filter[] filters, SortInfo[] sortInfo) {
        throw new UnsupportedOperationException();
    }
}
