/*
 * Calendar DAO that loads through the inherited DefaultLoadDao and hands filter deletes and saves
 * to helper DAOs built after injection. Both helpers share this DAO's entity graph, DSL context,
 * DSL provider and structure manager, so afterPropertiesSet has to run before delete or save is
 * called.
 */
package dao;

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

public class CalendarDaoImpl extends DefaultLoadDao implements CalendarDao {
    private DeleteDao deleteDao;
    private SaveDao saveDao;

    /**
     * Runs after injection, once graph, dslProvider and databaseStructureManager are available to
     * build the helpers from.
     */
    @PostConstruct
    protected void afterPropertiesSet() {
        deleteDao = new DefaultDeleteDao(graph, getDsl(null), dslProvider);
        ((DefaultDeleteDao) deleteDao).setDatabaseStructureManager(databaseStructureManager);

        saveDao = new DefaultSaveDao(graph, getDsl(null), dslProvider);
        ((DefaultSaveDao) saveDao).setDatabaseStructureManager(databaseStructureManager);
    }

    public void delete(Table table, Object... pkValues) {
    }

    @Override
    public void delete(List<EntityFilter> filters) {
        // deleteDao is null until afterPropertiesSet has run.
        deleteDao.delete(filters);
    }

    @Override
    public List<TableFieldData> save(Map<EntityColumn, Object> data) {
        // Returns the table field data the save DAO produces for the written column values.
        return saveDao.save(data);
    }
}
