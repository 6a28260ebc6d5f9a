/*
 * Load DAO for paged grids that redeclares load and getTotalRowCount from LoadDao, so one page of
 * rows and the total count are computed from the same LoadOptions.
 */
package dao;

import java.util.List;
import java.util.Set;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.LoadDao;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public interface PagingGridDao extends LoadDao {
    @Override
    List<TableRow> load(Set<EntityColumn> columns, LoadOptions options);

    @Override
    long getTotalRowCount(LoadOptions options);
}
