package dao;

import java.util.List;
import java.util.Set;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.NonPageableLoadDao;
import ru.cg.webbpm.modules.database.api.dao.option.NonPageableLoadOptions;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

/**
 * Loads tree-shaped data where rows point to their parent through a foreign key.
 */
public interface TreeGridLoadDao extends NonPageableLoadDao {
    /**
     * Marks rows that have child rows.
     */
    EntityColumn getHasChildrenColumn();

    EntityColumn getShowChildrenColumn();

    EntityColumn getParentPKColumn();

    /**
     * Name of the foreign key from a child row to its parent.
     */
    String getParentFkName();

    /**
     * Loads the rows that match the filter together with their ancestors through parentColumn;
     * loadChildren also loads the descendants of the matched rows.
     */
    List<TableRow> loadRecursively(EntityColumn parentColumn,
                                   Set<EntityColumn> columns,
                                   NonPageableLoadOptions loadOptions,
                                   boolean loadChildren);
}
