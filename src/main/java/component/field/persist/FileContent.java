/*
 * Binds file content to a BINARY column. Saving turns the field's String into a byte array, and
 * loading turns the stored bytes back into a String. Unlike most fields here, the column is taken
 * from the grid graph source.
 */
package component.field.persist;

import component.field.dataconvert.ByteaValueConverter;
import component.field.dataconvert.DataConverter;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class FileContent extends AbstractGraphPersistComponent<byte[], String> {
	/**
	 * The column is taken from GridGraphSource rather than the form graph source. It is required
	 * and limited to BINARY columns.
	 */
	@GraphSource(GridGraphSource.class)
	@NotNull
	@TypedColumn(colTypes = EntityColumnType.BINARY)
	public EntityColumn columnForSave;

	@Override
	protected DataConverter<byte[], String> getDataConverter() {
		// A new converter instance is returned for each conversion call.
		return new ByteaValueConverter();
	}

	@Override
	public EntityColumn getEntityColumn() {
		return columnForSave;
	}
}
