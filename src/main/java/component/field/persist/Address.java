/*
 * Binds an address field to a column from the form graph. The value is a String on both the field
 * side and the stored side, and a string converter handles both directions.
 */
package component.field.persist;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.StringValueConverter;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import service.FormGraphSource;

public class Address extends AbstractGraphPersistComponent<String, String> {
	/**
	 * The column that the value is saved to and loaded from. The annotations take it from the form
	 * graph source, mark it as required and restrict it to STRING columns.
	 */
	@GraphSource(FormGraphSource.class)
	@NotNull
	@TypedColumn(colTypes = {EntityColumnType.STRING})
	public EntityColumn columnForSave;

	@Override
	protected DataConverter<String, String> getDataConverter() {
		return new StringValueConverter();
	}

	@Override
	public EntityColumn getEntityColumn() {
		return columnForSave;
	}
}
