/*
 * Supplies a radio button's default value, typed as Number, from a numeric entity column; the
 * parent FieldDefaultValue reaches that column through getDefaultValueColumn.
 */
package component.field.loading;

import rpc.loading.DefaultValueLoaderRpcServiceV2;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class RadioButtonDefaultValue extends FieldDefaultValue<Number>
{
	/**
	 * Offered through DefaultValueLoaderRpcServiceV2 and limited to NUMERIC columns; it is
	 * required and shown only while loadType is BY_COLUMN, so in other load modes it may be left
	 * null.
	 */
	@GraphSource(DefaultValueLoaderRpcServiceV2.class)
	@NotNull(predicate = "loadType == LoadType.BY_COLUMN")
	@Visible(predicate = "loadType == LoadType.BY_COLUMN")
	@TypedColumn(colTypes = EntityColumnType.NUMERIC)
	public EntityColumn defaultValueColumn;

	@Override
	public EntityColumn getDefaultValueColumn()
	{
		return defaultValueColumn;
	}
}
