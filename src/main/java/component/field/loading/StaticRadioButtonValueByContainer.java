/*
 * Loads a static radio button's value from a string or enum column of a container, stored and
 * shown as String. The parent reads the column returned by getValueColumn and converts each value
 * with the StringValueConverter that getDataConverter creates.
 */
package component.field.loading;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.StringValueConverter;

import rpc.loading.ContainerLoaderRpcService;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class StaticRadioButtonValueByContainer extends FieldValueByContainer<String, String>
{
	/**
	 * Required and visible only under the BY_COLUMN load type; the column list comes through
	 * ContainerLoaderRpcService and is restricted to STRING and ENUM.
	 */
	@GraphSource(ContainerLoaderRpcService.class)
	@NotNull(predicate = "loadType == LoadType.BY_COLUMN")
	@Visible(predicate = "loadType == LoadType.BY_COLUMN")
	@TypedColumn(colTypes = { EntityColumnType.STRING, EntityColumnType.ENUM })
	public EntityColumn valueByEventColumn;

	@Override
	public EntityColumn getValueColumn()
	{
		return valueByEventColumn;
	}

	/**
	 * Each call creates a new StringValueConverter; no instance is kept on the object.
	 */
	@Override
	protected DataConverter<String, String> getDataConverter() {
		return new StringValueConverter();
	}
}
