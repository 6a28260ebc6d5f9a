/*
 * Binds a combo box to a form-graph column of any type. The selected value passes through a
 * converter that is chosen from that column's type on each conversion.
 */
package component.field.persist;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.DataConverterProvider;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import service.FormGraphSource;

public class ComboBox extends AbstractGraphPersistComponent<Object, Object> {
	@GraphSource(FormGraphSource.class)
	@NotNull
	public EntityColumn columnForSave;

	@Override
	protected DataConverter<Object, Object> getDataConverter() {
		// The lookup runs on every call, so columnForSave must already be set. The converter also
		// changes if the column's type does.
		return DataConverterProvider.getDataConverter(columnForSave.getType());
	}

	@Override
	public EntityColumn getEntityColumn() {
		return columnForSave;
	}
}
