/*
 * Supplies a text component's default value, typed as Object, from an entity column of any type;
 * the parent FieldDefaultValue reads the column through getDefaultValueColumn.
 */
package component.field.loading;

import rpc.loading.DefaultValueLoaderRpcServiceV2;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

/**
 * Silences the visibility-modifier warning raised by the public column field below.
 */
@SuppressWarnings("VisibilityModifier")
public class TextDefaultValue extends FieldDefaultValue<Object>
{
	/**
	 * There is no TypedColumn limit here, so any column type can be chosen; the column is required
	 * and shown only under BY_COLUMN.
	 */
	@GraphSource(DefaultValueLoaderRpcServiceV2.class)
	@NotNull(predicate = "loadType == LoadType.BY_COLUMN")
	@Visible(predicate = "loadType == LoadType.BY_COLUMN")
	public EntityColumn defaultValueColumn;


	@Override
	public EntityColumn getDefaultValueColumn()
	{
		return defaultValueColumn;
	}
}
