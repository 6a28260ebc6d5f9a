/*
 * Binds a date-time picker to a DATETIME column. Saving turns the field's String into a Date, and
 * loading turns a stored Date back into a String, both through a date converter.
 */
package component.field.persist;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.DateValueConverter;

import java.util.Date;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import service.FormGraphSource;

public class DateTimePicker extends AbstractGraphPersistComponent<Date, String> {

	/**
	 * The column that the date-time is saved to and loaded from. The annotations take it from the
	 * form graph, mark it as required and restrict it to DATETIME columns.
	 */
	@GraphSource(FormGraphSource.class)
	@NotNull
	@TypedColumn(colTypes = EntityColumnType.DATETIME)
	public EntityColumn columnForSave;

	@Override
	protected DataConverter<Date, String> getDataConverter() {
		// A new converter instance is returned for each conversion call.
		return new DateValueConverter();
	}

	@Override
	public EntityColumn getEntityColumn() {
		return columnForSave;
	}
}
