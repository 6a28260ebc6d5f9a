/*
 * Loads and saves link-field rows through a link table that pairs a main record id with a second
 * table's id. Loading by key filters the link table on its main-record column; loading by ids
 * queries the linked table once per id. Saving compares stored and incoming second-table ids,
 * deleting pairs that are gone and inserting new ones.
 */
package service.field;

import component.field.persist.LinkFieldCustomSaveLoadScript;

import dao.field.LinkFieldDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import model.grid.GridRow;
import model.grid.GridRows;
import model.grid.SortInfo;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.filter.FilterOperation;

import service.grid.BaseGridLoadingService;

import utils.QueryUtils;

public class LinkFieldServiceImpl extends BaseGridLoadingService<GridRow> implements
    LinkFieldService<Object> {
  public LinkFieldDao linkFieldDao;

  @Override
  public GridRows loadDataByKeyValue(Object keyValue) {
    LoadOptions loadOptions = new LoadOptions();
    // An empty SortInfo array leaves getSortOrders to apply the default sort settings.
    loadOptions.setSortFields(getSortOrders(new SortInfo[0]));
    addLinkFilter(loadOptions, keyValue);
    EntityColumn idField = QueryUtils.getIdField(linkFieldDao);
    Set<EntityColumn> columns = getEntityColumnsForLoad();
    // The id column is always added so convertRawLoadedData can key each row by it.
    columns.add(idField);
    List<TableRow> rawData = linkFieldDao.load(columns, loadOptions);
    List<GridRow> processedRows = convertRawLoadedData(rawData, idField);
    return new GridRows(processedRows);
  }

  @Override
  public GridRows loadRows(List<Object> ids) {
    EntityColumn idField = QueryUtils.getIdField(linkFieldDao);
    Set<EntityColumn> columns = getEntityColumnsForLoad();
    columns.add(idField);
    List<TableRow> rawData = new LinkedList<>();
    // One query per id, so the rows follow the order of the ids list.
    ids.forEach(id -> loadRowFromLinkedTable(columns, idField, id, rawData));
    List<GridRow> processedRows = convertRawLoadedData(rawData, idField);
    return new GridRows(processedRows);
  }

  protected void loadRowFromLinkedTable(Set<EntityColumn> columns, EntityColumn idEntityColumn,
                                        Object id, Collection<TableRow> rawData) {
    LinkFieldCustomSaveLoadScript script = getScript(LinkFieldCustomSaveLoadScript.class);
    String linkEntityName = script.getRefToMainTablePKFromLinkTable().getEntity();
    // Columns of the link entity are dropped because this query reads the linked table directly,
    // not through the link table.
    Set<EntityColumn> queryColumns = columns.stream()
        .filter(entityColumn -> !entityColumn.getEntity().equals(linkEntityName))
        .collect(Collectors.toSet());
    LoadOptions loadOptions = new LoadOptions();
    EntityFilter entityFilter = new EntityFilter(id, FilterOperation.EQUAL, idEntityColumn);
    loadOptions.setEntityFilters(Collections.singletonList(entityFilter));
    rawData.addAll(linkFieldDao.loadLinkedTableRows(queryColumns, loadOptions, linkEntityName));
  }

  protected void addLinkFilter(LoadOptions loadOptions, Object keyValue) {
    LinkFieldCustomSaveLoadScript linkFieldCustomSaveLoadScript =
        getScript(LinkFieldCustomSaveLoadScript.class);
    EntityFilter keyColumnFilter =
        new EntityFilter(keyValue, FilterOperation.EQUAL,
            linkFieldCustomSaveLoadScript.getRefToMainTablePKFromLinkTable());
    loadOptions.setEntityFilters(Collections.singletonList(keyColumnFilter));
  }

  @Override
  public void saveRows(Object mainTableId, List<Object> linkedTableIds) {
    LinkFieldCustomSaveLoadScript linkFieldCustomSaveLoadScript =
        getScript(LinkFieldCustomSaveLoadScript.class);
    EntityColumn refToMainTablePKFromLinkTable =
        linkFieldCustomSaveLoadScript.getRefToMainTablePKFromLinkTable();
    EntityColumn refToSecondTablePKFromLinkTable =
        linkFieldCustomSaveLoadScript.getRefToSecondTablePKFromLinkTable();
    LoadOptions loadOptions = new LoadOptions();
    addLinkFilter(loadOptions, mainTableId);
    List<TableRow> rawData =
        linkFieldDao.load(Collections.singleton(refToSecondTablePKFromLinkTable), loadOptions);
    Collection<Object> savedIds = new ArrayList<>();
    for (TableRow tableRow : rawData) {
      savedIds.addAll(tableRow.getColumnToDataMap()
          .entrySet()
          .stream()
          .map(Map.Entry::getValue).collect(Collectors.toList()));
    }
    List<Object> idsForSave =
        linkedTableIds.stream().filter(id -> !savedIds.contains(id)).collect(Collectors.toList());
    List<Object> idsForDelete =
        savedIds.stream().filter(savedId -> !linkedTableIds.contains(savedId)).collect(Collectors
            .toList());
    EntityFilter mainTableFilter =
        new EntityFilter(mainTableId, FilterOperation.EQUAL, refToMainTablePKFromLinkTable);
    for (Object idForDelete : idsForDelete) {
      EntityFilter linkedTableFilter =
          new EntityFilter(idForDelete, FilterOperation.EQUAL, refToSecondTablePKFromLinkTable);
      // Both filters are needed so only the pair for this main record is deleted, not other
      // records' links to the same id.
      linkFieldDao.delete(Arrays.asList(mainTableFilter, linkedTableFilter));
    }
    // One map is reused across iterations; both keys are overwritten each time, so no value from
    // an earlier row remains.
    Map<EntityColumn, Object> valuesForSave = new HashMap<>();
    for (Object idForSave : idsForSave) {
      valuesForSave.put(refToMainTablePKFromLinkTable, mainTableId);
      valuesForSave.put(refToSecondTablePKFromLinkTable, idForSave);
      linkFieldDao.save(valuesForSave);
    }
  }

  @Override
  protected GridRow createGridRow() {
    return new GridRow();
  }
}
