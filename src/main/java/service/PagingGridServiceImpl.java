package service;

import dao.PagingGridDao;

import java.util.List;
import java.util.Set;

import model.Filter;
import model.grid.GridRow;
import model.grid.GridRows;
import model.grid.SortInfo;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

import service.grid.AbstractDependentGridService;

import utils.QueryUtils;

/**
 * Paging grid service that returns one page of rows together with the total count of matching
 * rows.
 */
public class PagingGridServiceImpl extends AbstractDependentGridService<GridRow> implements PagingGridService {

    public PagingGridDao loadDao;

    /**
     * Возвращает список записей для отобржаения в гриде и общее количество записей в выборке
     * @param offset начальная позиция в выборке
     * @param limit размер страницы
     * @param filters массив фильтров
     * @param sortInfos список полей сортировки
     * @return GridRows(список записей, общее количество записей в выборке)
     * Общее количество записей используется для создания пейджинга в гриде
     */
    @Override
    public GridRows loadData(Integer offset, Integer limit, Filter[] filters, SortInfo[] sortInfos) {
        LoadOptions options = getOptions(offset, limit, filters, sortInfos);
        // The count is read before the page with the same options, so both reflect the same
        // filters.
        long totalRowCount = loadDao.getTotalRowCount(options);
        EntityColumn idField = QueryUtils.getIdField(loadDao);
        Set<EntityColumn> columns = getEntityColumnsForLoad();
        // The id column is added so each converted row is keyed by its id.
        columns.add(idField);
        List<TableRow> rawData = loadDao.load(columns, options);
        List<GridRow> processedRows = convertRawLoadedData(rawData, idField);
        return new GridRows(processedRows, totalRowCount);
    }

    @Override
    protected GridRow createGridRow() {
        return new GridRow();
    }
}
