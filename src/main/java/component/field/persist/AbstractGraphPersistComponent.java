/*
 * Extends the persist base with one more requirement: each graph-bound component must report the
 * entity column its value maps to.
 */
package component.field.persist;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public abstract class AbstractGraphPersistComponent<T, K> extends AbstractPersistComponent<T, K> {

	public abstract EntityColumn getEntityColumn();
}
