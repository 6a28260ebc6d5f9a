/*
 * Column type showing one entity column picked from the grid graph source. Loading converts the
 * raw value, sorting uses the same column, and the description reports the column's Java type.
 */
package component.grid.columns.server.types;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.DataConverterProvider;
import component.grid.model.ColumnDescription;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class OneColumnServerGridColumnType implements ServerGridColumnType {
	@GraphSource(GridGraphSource.class)
	@NotNull
	@Visible
	public EntityColumn entityColumn;

	@Override
	public Object extractValueForLoad(Map<EntityColumn, Object> columnToDataMap) {
		Object value = columnToDataMap.get(entityColumn);
		// The converter is chosen from the loaded value itself, not from the column's declared
		// type.
		DataConverter<Object, Object> dataConverter = DataConverterProvider.getDataConverter(value);
		return dataConverter.convertValueForLoad(value);
	}

	@Override
	public Set<EntityColumn> getEntityColumnsForLoad() {
		return Collections.singleton(entityColumn);
	}

	@Override
	public EntityColumn getEntityColumnForSort() {
		return entityColumn;
	}


	@Override
	public ColumnDescription addParameters(ColumnDescription description) {
		// Sends the canonical class name, e.g. a Long column is reported as java.lang.Number.
		description.javaType = javaClass().getCanonicalName();
		return description;
	}


	private Class<?> javaClass() {
		Class<?> entityColumnClass = entityColumn.getType();

		// Every Number subclass is collapsed to Number.
		if (Number.class.isAssignableFrom(entityColumnClass)) {
			return Number.class;
		} else {
			return entityColumnClass;
		}
	}
}
