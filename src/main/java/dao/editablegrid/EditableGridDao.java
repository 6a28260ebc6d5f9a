/*
 * Loads rows through the inherited DefaultLoadDao behaviour and hands save and delete calls to a
 * DefaultSaveDao and a DefaultDeleteDao built over the same graph, DSL context and provider. Those
 * helpers are created only in the post-construct hook, so save and delete need that hook to have
 * run first; before then both fields are null. modifyDicGraphNodes changes nodes of the graph
 * field in place.
 */
package dao.editablegrid;

import database.dao.DefaultDeleteDao;
import database.dao.DefaultLoadDao;
import database.dao.DefaultSaveDao;

import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import ru.cg.webbpm.modules.database.api.bean.TableFieldData;
import ru.cg.webbpm.modules.database.api.dao.DeleteDao;
import ru.cg.webbpm.modules.database.api.dao.SaveDao;
import ru.cg.webbpm.modules.database.api.dao.SaveLoadDeleteDao;
import ru.cg.webbpm.modules.database.bean.Table;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultGraphNode;
import ru.cg.webbpm.modules.database.bean.entity_graph.EmptyEntityAction;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;

public class EditableGridDao extends DefaultLoadDao implements SaveLoadDeleteDao {

    private SaveDao saveDao;
    private DeleteDao<Object> deleteDao;

    @PostConstruct
    protected void afterPropertiesSet() {
        // The structure manager is set through a cast because the fields are typed as interfaces
        // and the setter is called on the concrete classes.
        saveDao = new DefaultSaveDao(graph, getDsl(null), dslProvider);
        ((DefaultSaveDao) saveDao).setDatabaseStructureManager(databaseStructureManager);

        deleteDao = new DefaultDeleteDao(graph, getDsl(null), dslProvider);
        ((DefaultDeleteDao) deleteDao).setDatabaseStructureManager(databaseStructureManager);
    }

    /**
     * Matches by exact alias with List.contains: a listed node gets IGNORE_OR_DELETE, every other
     * node keeps its current action, and an empty list changes nothing.
     */
    public void modifyDicGraphNodes(final List<String> dicGridColumns) {
        for (int i = 0; i < graph.getNodes().size(); i++) {
            final DefaultGraphNode node = graph.getNodeByIndex(i);
            if (dicGridColumns.contains(node.getAlias())) {
                node.setEmptyEntityAction(EmptyEntityAction.IGNORE_OR_DELETE);
            }
        }
    }

    @Override
    public List<TableFieldData> save(final Map<EntityColumn, Object> dataMap) {
        return saveDao.save(dataMap);
    }

    /**
     * Unlike the filter-based delete this is not an override; the primary key values pass to the
     * helper unchanged.
     */
    public void delete(final Table table, final Object... pkValues) {
        deleteDao.delete(table, pkValues);
    }

    @Override
    public void delete(final List<EntityFilter> entityFilters) {
        deleteDao.delete(entityFilters);
    }
}
