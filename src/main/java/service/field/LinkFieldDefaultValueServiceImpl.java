/*
 * Supplies a link field's default value: the id column of every row the configured DAO loads, in
 * the order the configured sorts give.
 */
package service.field;

import database.dao.DefaultLoadDao;

import java.util.Collections;
import java.util.List;

import property.grid.ColumnSort;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.bean.annotation.LocalGraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import utils.SortUtils;

public class LinkFieldDefaultValueServiceImpl extends Behavior
    implements FieldDefaultValueService<Object[]> {
  @LocalGraphSource(sourceFieldName = "loadDao")
  public EntityColumn idField;
  public DefaultLoadDao loadDao;
  public ColumnSort[] columnSorts;

  @Override
  public Object[] loadDefaultValue() {
    // Without a DAO or id column the default is an empty array rather than an error.
    if (loadDao == null || idField == null) {
      return new Object[0];
    }
    // Only the id column is loaded, so the result holds ids alone, one per row.
    List<TableRow> tableRows = loadDao.load(Collections.singleton(idField),
        SortUtils.getLoadOptionsWithSetSortFields(columnSorts));
    Object[] ids = new Object[tableRows.size()];
    int i = 0;
    for (final TableRow row : tableRows) {
      ids[i++] = row.get(idField);
    }
    return ids;
  }

  @Override
  public void start() {
    super.start();
  }
}
