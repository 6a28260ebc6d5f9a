/*
 * Loads a radio button's value from a numeric column of a container, stored as Long and handed to
 * the field as Number. The parent reads the column that getValueColumn names, and getDataConverter
 * supplies the conversion between the Long and Number forms in both directions.
 */
package component.field.loading;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.LongValueConverter;

import rpc.loading.ContainerLoaderRpcService;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class RadioButtonValueByContainer extends FieldValueByContainer<Long, Number>
{
	/**
	 * Required and visible only when loadType is BY_COLUMN; the choices come through
	 * ContainerLoaderRpcService and are limited to NUMERIC columns.
	 */
	@GraphSource(ContainerLoaderRpcService.class)
	@NotNull(predicate = "loadType == LoadType.BY_COLUMN")
	@Visible(predicate = "loadType == LoadType.BY_COLUMN")
	@TypedColumn(colTypes = EntityColumnType.NUMERIC)
	public EntityColumn valueByEventColumn;

	@Override
	public EntityColumn getValueColumn()
	{
		return valueByEventColumn;
	}

	/**
	 * Each call builds a new LongValueConverter, so no converter instance is shared between calls.
	 */
	@Override
	protected DataConverter<Long, Number> getDataConverter() {
		return new LongValueConverter();
	}
}
