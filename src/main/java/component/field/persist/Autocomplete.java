/*
 * Binds an autocomplete field to a form-graph column whose type is not fixed. The converter is
 * chosen from that column's type each time a value is converted.
 */
package component.field.persist;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.DataConverterProvider;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import service.FormGraphSource;

public class Autocomplete extends AbstractGraphPersistComponent<Object, Object> {
	@GraphSource(FormGraphSource.class)
	@NotNull
	public EntityColumn columnForSave;

	@Override
	protected DataConverter<Object, Object> getDataConverter() {
		// columnForSave must be set before any conversion, because its type is read again on every
		// call.
		return DataConverterProvider.getDataConverter(columnForSave.getType());
	}

	@Override
	public EntityColumn getEntityColumn() {
		return columnForSave;
	}
}
