/*
 * Column type that joins formatted values of several entity columns into one string.
 */
package component.grid.columns.server.types;

import component.grid.model.ColumnDescription;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import model.column.GridDisplayColumn;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import utils.GridUtils;

public class MultiColumnServerGridColumnType implements ServerGridColumnType {
	@NotNull
	@Visible
	public GridDisplayColumn[] displayColumns;

	@Visible
	public String glue;

	@Override
	public String extractValueForLoad(Map<EntityColumn, Object> columnToDataMap) {
		// Each column is formatted, values equal to "" are dropped, and the rest are joined with
		// glue, or with nothing when glue is null. Example: "A" and "" with glue ", " give "A".
		return Arrays.stream(displayColumns)
				.map(displayColumn -> getFormattedValue(displayColumn, columnToDataMap))
				.filter(value -> !value.equals(""))
				.collect(Collectors.joining(glue != null ? glue : ""));
	}

	@Override
	public Set<EntityColumn> getEntityColumnsForLoad() {
		// Collected into a set, so a column listed twice is loaded once.
		return Arrays.stream(displayColumns)
				.map(GridDisplayColumn::getEntityColumn)
				.collect(Collectors.toSet());
	}

	@Override
	public EntityColumn getEntityColumnForSort() {
		return null; // сортировка недоступна
	}

	@Override
	public ColumnDescription addParameters(ColumnDescription description) {
		return description;
	}

	/**
	 * A non-empty formatted value is wrapped in its prefix and postfix; a null or "" value is
	 * replaced by the column's empty value instead.
	 */
	private String getFormattedValue(GridDisplayColumn gridColumn, Map<EntityColumn, Object> columnToDataMap) {
		EntityColumn entityColumn = gridColumn.getEntityColumn();

		Object value = GridUtils.getFormattedValue(columnToDataMap.get(entityColumn), entityColumn.getType(), gridColumn.getFormatter());
		return (value != null && !value.equals("")) ?
				gridColumn.getPrefix() + value + gridColumn.getPostfix() : gridColumn.getEmptyValue();
	}
}
