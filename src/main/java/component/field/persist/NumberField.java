/*
 * Binds a number field to a NUMERIC column of the form graph. The value is a Number on both sides,
 * and the converter is picked from the column's type rather than being fixed.
 */
package component.field.persist;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.DataConverterProvider;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import service.FormGraphSource;

public class NumberField extends AbstractGraphPersistComponent<Number, Number> {
	/**
	 * The column that the number is saved to and loaded from. The annotations take it from the
	 * form graph, mark it as required and restrict it to NUMERIC columns.
	 */
	@GraphSource(FormGraphSource.class)
	@NotNull
	@TypedColumn(colTypes = EntityColumnType.NUMERIC)
	public EntityColumn columnForSave;

	@Override
	protected DataConverter<Number, Number> getDataConverter() {
		// The provider is asked on every conversion, so columnForSave must be set before the first
		// call.
		return DataConverterProvider.getDataConverter(columnForSave.getType());
	}

	@Override
	public EntityColumn getEntityColumn() {
		return columnForSave;
	}
}
