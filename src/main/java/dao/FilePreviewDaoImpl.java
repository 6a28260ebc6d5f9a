/*
 * File preview DAO that loads through the inherited DefaultLoadDao and sends both delete forms to
 * a DefaultDeleteDao built after injection. That helper shares the graph, DSL context, provider
 * and structure manager, so afterPropertiesSet must run first.
 */
package dao;

import database.dao.DefaultDeleteDao;
import database.dao.DefaultLoadDao;

import java.util.List;

import javax.annotation.PostConstruct;

import org.jooq.DSLContext;

import ru.cg.webbpm.modules.database.api.dao.DeleteDao;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;
import ru.cg.webbpm.modules.database.bean.Table;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultEntityGraph;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;

public class FilePreviewDaoImpl extends DefaultLoadDao implements FilePreviewDao {
    private DeleteDao<Object> deleteDao;

    public FilePreviewDaoImpl() {
    }

    /**
     * Lets subclasses pass the graph, DSL context and provider directly instead of having them
     * injected.
     */
    protected FilePreviewDaoImpl(final DefaultEntityGraph graph, final DSLContext dsl, final DslProvider dslProvider) {
        super(graph, dsl, dslProvider);
    }

    /**
     * If this has not run, deleteDao is still null and both delete methods fail.
     */
    @PostConstruct
    protected void afterPropertiesSet() {
        deleteDao = new DefaultDeleteDao(graph, getDsl(null), dslProvider);
        ((DefaultDeleteDao) deleteDao).setDatabaseStructureManager(databaseStructureManager);
    }

    @Override
    public void delete(final Object... pkValues) {
        // Deletes by key always target the table of the graph's main node, built from that node's
        // schema and table name; pkValues are passed on unchanged.
        final Table table = new Table(
                graph.getMainNode().getSchemaName(),
                graph.getMainNode().getTableName()
        );
        deleteDao.delete(table, pkValues);
    }

    @Override
    public void delete(final List<EntityFilter> filters) {
        deleteDao.delete(filters);
    }
}
