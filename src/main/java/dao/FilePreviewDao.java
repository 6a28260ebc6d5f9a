/*
 * Load DAO that can also delete by primary key values or by a list of entity filters.
 */
package dao;

import java.util.List;

import ru.cg.webbpm.modules.database.api.dao.LoadDao;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;

public interface FilePreviewDao extends LoadDao {
    void delete(Object... pkValues);

    void delete(List<EntityFilter> filters);
}
