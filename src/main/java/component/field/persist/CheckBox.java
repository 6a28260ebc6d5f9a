/*
 * Binds a check box to a BOOLEAN column of the form graph. The value is a Boolean on both the
 * field side and the stored side, and a boolean converter handles both directions.
 */
package component.field.persist;

import component.field.dataconvert.BooleanValueConverter;
import component.field.dataconvert.DataConverter;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import service.FormGraphSource;

public class CheckBox extends AbstractGraphPersistComponent<Boolean, Boolean> {

	/**
	 * The column that the check state is saved to and loaded from. The annotations take it from
	 * the form graph, mark it as required and restrict it to BOOLEAN columns.
	 */
	@GraphSource(FormGraphSource.class)
	@NotNull
	@TypedColumn(colTypes = EntityColumnType.BOOLEAN)
	public EntityColumn columnForSave;

	@Override
	protected DataConverter<Boolean, Boolean> getDataConverter() {
		// A new converter instance is returned for each conversion call.
		return new BooleanValueConverter();
	}

	@Override
	public EntityColumn getEntityColumn() {
		return columnForSave;
	}
}
