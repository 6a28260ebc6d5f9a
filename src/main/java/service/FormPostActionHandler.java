/*
 * Callback that runs after a form action with the column values involved.
 */
package service;

import java.util.Map;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public interface FormPostActionHandler {

    void postAction(Map<EntityColumn, Object> values) throws Exception;
}
