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
     * Loads rows below parentColumn level by level, and complexFilterRequired asks for the heavier
     * filtering path.
     */
    List<TableRow> loadRecursively(EntityColumn parentColumn,
                                   Set<EntityColumn> columnsFilter,
                                   NonPageableLoadOptions loadOptions,
                                   boolean complexFilterRequired);
}
