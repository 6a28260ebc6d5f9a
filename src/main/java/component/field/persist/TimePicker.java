/*
 * Binds a time picker to a DATETIME column. Saving turns the field's String into a java.sql.Time,
 * and loading turns a stored Time back into a String, both through a time converter.
 */
package component.field.persist;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.TimeValueConverter;

import java.sql.Time;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import service.FormGraphSource;

public class TimePicker extends AbstractGraphPersistComponent<Time, String> {

	/**
	 * The column that the time is saved to and loaded from. The annotations take it from the form
	 * graph, mark it as required and restrict it to DATETIME columns, the same as the date-time
	 * picker.
	 */
	@GraphSource(FormGraphSource.class)
	@NotNull
	@TypedColumn(colTypes = EntityColumnType.DATETIME)
	public EntityColumn columnForSave;

	@Override
	protected DataConverter<Time, String> getDataConverter() {
		// A new converter instance is returned for each conversion call.
		return new TimeValueConverter();
	}

	@Override
	public EntityColumn getEntityColumn() {
		return columnForSave;
	}
}
