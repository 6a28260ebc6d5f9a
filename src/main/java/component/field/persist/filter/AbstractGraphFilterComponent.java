/*
 * Filter base for components bound to an entity column, whose type picks the default converter
 * when none is configured.
 */
package component.field.persist.filter;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.DataConverterProvider;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public abstract class AbstractGraphFilterComponent<T, K> extends AbstractFilterComponent<T, K> {
	/**
	 * @return Колонка для фильтрации.
	 */
	public abstract EntityColumn getColumnForFilter();


	/**
	 * Uses the configured converter when present; otherwise the provider's converter for the
	 * filter column's type, so getColumnForFilter must return a column here.
	 */
	@Override
	public T convertData(K data) {
		if (dataConverter != null) {
			return dataConverter.convertValueForSave(data);
		} else {
			//noinspection unchecked
			DataConverter<T,K> dataConverter = DataConverterProvider.getDataConverter(getColumnForFilter().getType());
			return dataConverter.convertValueForSave(data);
		}
	}
}
