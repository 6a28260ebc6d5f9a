/*
 * Base for filter components: it holds the operator used when a filter has several values and an
 * optional data converter, and leaves value conversion to subclasses.
 */
package component.field.persist.filter;

import component.field.dataconvert.DataConverter;

import ru.cg.webbpm.modules.database.bean.entity_graph.condition.Operator;
import ru.cg.webbpm.modules.webkit.annotations.Exclude;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

public abstract class AbstractFilterComponent<T, K> extends Behavior implements FilterComponent<T, K> {
	public Operator multiValueOperator;
	@Exclude
	public DataConverter<T, K> dataConverter; // Если null, применяется конвертор по умолчанию


	@Override
	public Operator getMultiValueOperator() {
		return multiValueOperator;
	}

	@Override
	public abstract T convertData(K data);
}
