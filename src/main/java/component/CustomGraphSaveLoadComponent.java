package component;

import java.util.List;

import ru.cg.webbpm.modules.database.api.bean.TableFieldData;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

import utils.FormUtils;

/**
 * Adds entity-graph lookup to save/load components by resolving values through a load column.
 */
public abstract class CustomGraphSaveLoadComponent<T> extends CustomSaveLoadComponent<T> {

    /**
     * Get column from entity, that is used to get value from it.
     */
    public abstract EntityColumn getLoadColumn();

    /**
     * Picks from the primary-key values the one matching the load column.
     */
    public Object getReferenceId(List<TableFieldData> pkValues) {
        return FormUtils.getValueByEntityColumn(pkValues, getLoadColumn());
    }
}
