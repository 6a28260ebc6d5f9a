/*
 * Binds a single-line text field to a STRING or ENUM column of the form graph. The value is a
 * String on both sides, and a string converter handles both directions.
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

public class TextField extends AbstractGraphPersistComponent<String, String> {

	/**
	 * The column that the text is saved to and loaded from. The annotations take it from the form
	 * graph and mark it as required. They accept either STRING or ENUM columns.
	 */
	@GraphSource(FormGraphSource.class)
	@NotNull
	@TypedColumn(colTypes = { EntityColumnType.STRING, EntityColumnType.ENUM })
	public EntityColumn columnForSave;

	@Override
	protected DataConverter<String, String> getDataConverter() {
		// A new converter instance is returned for each conversion call.
		return new StringValueConverter();
	}

	@Override
	public EntityColumn getEntityColumn() {
		return columnForSave;
	}
}
