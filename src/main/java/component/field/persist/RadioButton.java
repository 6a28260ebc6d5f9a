/*
 * Binds a radio button to a NUMERIC column. Saving turns the field's Number into a stored Long,
 * and loading turns the Long back into a Number through a long converter.
 */
package component.field.persist;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.LongValueConverter;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import service.FormGraphSource;

public class RadioButton extends AbstractGraphPersistComponent<Long, Number> {
	/**
	 * The column that the selected option is saved to and loaded from. The annotations take it
	 * from the form graph, mark it as required and restrict it to NUMERIC columns.
	 */
	@GraphSource(FormGraphSource.class)
	@NotNull
	@TypedColumn(colTypes = EntityColumnType.NUMERIC)
	public EntityColumn columnForSave;

	@Override
	protected DataConverter<Long, Number> getDataConverter() {
		// A new converter instance is returned for each conversion call.
		return new LongValueConverter();
	}

	@Override
	public EntityColumn getEntityColumn() {
		return columnForSave;
	}
}
