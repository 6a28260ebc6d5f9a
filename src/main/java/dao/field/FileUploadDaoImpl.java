/*
 * Reads through the inherited DefaultLoadDao behaviour and sends save and delete calls to a
 * DefaultSaveDao and a DefaultDeleteDao. Both are built in the post-construct hook over the same
 * graph, DSL context and provider, so save and delete need that hook to have run first.
 */
package dao.field;

import database.dao.DefaultDeleteDao;
import database.dao.DefaultLoadDao;
import database.dao.DefaultSaveDao;

import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import ru.cg.webbpm.modules.database.api.bean.TableFieldData;
import ru.cg.webbpm.modules.database.api.dao.DeleteDao;
import ru.cg.webbpm.modules.database.api.dao.SaveDao;
import ru.cg.webbpm.modules.database.bean.Table;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;

public class FileUploadDaoImpl extends DefaultLoadDao implements FileUploadDao {

    private DeleteDao<Object> deleteDao;
    private SaveDao saveDao;

    @PostConstruct
    protected void afterPropertiesSet() {
        // The cast gives access to the structure manager setter, since the fields are typed only
        // as interfaces.
        saveDao = new DefaultSaveDao(graph, getDsl(null), dslProvider);
        ((DefaultSaveDao) saveDao).setDatabaseStructureManager(databaseStructureManager);

        deleteDao = new DefaultDeleteDao(graph, getDsl(null), dslProvider);
        ((DefaultDeleteDao) deleteDao).setDatabaseStructureManager(databaseStructureManager);
    }

    /**
     * Deletes rows of the given table by primary key, with the values passed through as given.
     */
    public void delete(final Table table, final Object... pkValues) {
        deleteDao.delete(table, pkValues);
    }

    @Override
    public void delete(final List<EntityFilter> entityFilters) {
        deleteDao.delete(entityFilters);
    }

    @Override
    public List<TableFieldData> save(final Map<EntityColumn, Object> dataMap) {
        return saveDao.save(dataMap);
    }
}
