/*
 * Contract for filter components: multi-value operator plus value conversion.
 */
package component.field.persist.filter;

import ru.cg.webbpm.modules.database.bean.entity_graph.condition.Operator;

public interface FilterComponent<T, K> {
	Operator getMultiValueOperator();

	T convertData(K data);
}
