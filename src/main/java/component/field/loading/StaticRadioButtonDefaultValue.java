/*
 * Supplies a static radio button's default value as a String from a string or enum entity column,
 * which the parent FieldDefaultValue reads through getDefaultValueColumn.
 */
package component.field.loading;

import rpc.loading.DefaultValueLoaderRpcServiceV2;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class StaticRadioButtonDefaultValue extends FieldDefaultValue<String>
{
	/**
	 * Limited to STRING and ENUM columns offered by DefaultValueLoaderRpcServiceV2; the column is
	 * required and shown only while loadType is BY_COLUMN.
	 */
	@GraphSource(DefaultValueLoaderRpcServiceV2.class)
	@NotNull(predicate = "loadType == LoadType.BY_COLUMN")
	@Visible(predicate = "loadType == LoadType.BY_COLUMN")
	@TypedColumn(colTypes={EntityColumnType.STRING, EntityColumnType.ENUM})
	public EntityColumn defaultValueColumn;

	@Override
	public EntityColumn getDefaultValueColumn()
	{
		return defaultValueColumn;
	}
}
