/*
 * Filter component bound to an entity column chosen from the filter group graph source. It
 * converts incoming filter values before they are used.
 */
package component.field.persist.filter;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.DataConverterProvider;
import component.field.dataconvert.ListConverter;

import java.util.List;
import java.util.stream.Collectors;

import model.filter.FilterGroupReference;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class FilterControl extends AbstractGraphFilterComponent<Object, Object> {
	@GraphSource(FilterGroupReference.class)
	@NotNull
	public EntityColumn columnForFilter;


	@Override
	public EntityColumn getColumnForFilter()  {
		return columnForFilter;
	}


	@Override
	public Object convertData(Object data) {
		// With no configured converter, the default for the column type receives the whole value,
		// so a list is not split into its items.
		if (dataConverter == null) {
			//noinspection unchecked
			DataConverter<Object, Object> dataConverter = DataConverterProvider.getDataConverter(
					columnForFilter.getType());
			return dataConverter.convertValueForSave(data);
		}

		// A configured non-list converter cannot take a list, so each element is converted on its
		// own, e.g. [a, b] becomes a new list [conv(a), conv(b)]. A ListConverter, or any non-list
		// value, receives the data unchanged.
		if(!(dataConverter instanceof ListConverter) && data instanceof List<?>){
			return ((List<?>)data).stream().map(item -> dataConverter.convertValueForSave(item)).collect(Collectors.toList());
		}
		else{
			return dataConverter.convertValueForSave(data);
		}
	}
}
