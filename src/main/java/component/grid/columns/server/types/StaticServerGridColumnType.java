/*
 * Column type where the entity column is given as a string and its data type is chosen from a
 * fixed enum. The string is turned into an EntityColumn on each call, and the enum decides the
 * Java type reported in the description.
 */
package component.grid.columns.server.types;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.DataConverterProvider;
import component.grid.model.ColumnDescription;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import property.grid.GridColumnType;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import utils.GridUtils;

public class StaticServerGridColumnType implements ServerGridColumnType {
	@NotNull
	@Visible
	public GridColumnType type;

	@NotNull
	@Visible
	public String entityColumn;

	@Override
	public Object extractValueForLoad(Map<EntityColumn, Object> columnToDataMap) {
		// The converter is chosen from the loaded value, not from the configured type.
		Object value = columnToDataMap.get(entityColumn());
		DataConverter dataConverter = DataConverterProvider.getDataConverter(value);
		return dataConverter.convertValueForLoad(value);
	}

	@Override
	public Set<EntityColumn> getEntityColumnsForLoad() {
		return Collections.singleton(entityColumn());
	}

	@Override
	public EntityColumn getEntityColumnForSort() {
		return entityColumn();
	}

	@Override
	public ColumnDescription addParameters(ColumnDescription description) {
		// Uses getName; for the top-level classes returned by javaClass it equals the canonical
		// name, e.g. DATE gives java.sql.Date.
		description.javaType = javaClass().getName();
		return description;
	}

	/**
	 * Converted through GridUtils on each call; nothing is cached, so loading, load columns and
	 * sorting each resolve it separately.
	 */
	private EntityColumn entityColumn() {
		return GridUtils.toEntityColumn(entityColumn);
	}


	/**
	 * Maps each supported enum constant to the class the client expects; date and time kinds use
	 * the java.sql types.
	 */
	private Class<?> javaClass() {
		switch (type) {
			case NUMBER:
				return Number.class;

			case STRING:
				return String.class;

			case BOOLEAN:
				return Boolean.class;

			case DATE:
				return Date.class;

			case DATE_TIME:
				return Timestamp.class;

			case TIME:
				return Time.class;

			default:
				// Any other constant stops building the description with an exception naming the
				// type.
				throw new IllegalStateException("Unsupported static grid column type: " + type);
		}
	}
}
