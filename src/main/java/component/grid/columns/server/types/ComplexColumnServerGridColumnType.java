/*
 * Column type whose cell is a text template filled in with values of several entity columns.
 */
package component.grid.columns.server.types;

import component.grid.model.ColumnDescription;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.editor.TextAreaEditor;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import utils.ComplexColumnUtils;

public class ComplexColumnServerGridColumnType implements ServerGridColumnType {
	// шаблон с подстановкой значений колонок, разбирается в ComplexColumnUtils
	@TextAreaEditor(extended = "true")
	@NotNull
	@Visible
	public String displayBody;

	@Override
	public String extractValueForLoad(Map<EntityColumn, Object> columnToDataMap) {
		// Values for every column used in the template must be in the map, which
		// getEntityColumnsForLoad supplies.
		return ComplexColumnUtils.getEvaluatedColumnValue(displayBody, columnToDataMap);
	}

	@Override
	public Set<EntityColumn> getEntityColumnsForLoad() {
		// Copies the columns referenced by the template into a set, so a column used twice is
		// loaded once.
		return new HashSet<>(ComplexColumnUtils.getEntityColumns(displayBody));
	}

	@Override
	public EntityColumn getEntityColumnForSort() {
		return null; // сортировка недоступна
	}

	@Override
	public ColumnDescription addParameters(ColumnDescription description) {
		return description;
	}
}
