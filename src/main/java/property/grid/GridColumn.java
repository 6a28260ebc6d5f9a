/*
 * Describes one configurable data grid column and is also a graph filter component. displayType
 * picks the value source: field for ONE_COLUMN, displayColumns for MULTI_COLUMN, displayBody for
 * COMPLEX_COLUMN. The annotation predicates show and require each source only in its own mode.
 * getEntityColumns collects the entity columns the active source reads, while filtering always
 * targets field. convertData turns raw filter input into values for saving, using a converter
 * chosen for field's type. The remaining fields hold layout, header and tooltip options.
 */
package property.grid;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.DataConverterProvider;
import component.field.persist.filter.AbstractGraphFilterComponent;
import component.grid.model.PinnedType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import model.column.GridDisplayColumn;

import property.enums.GridDisplayType;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.database.bean.AggregationFunction;
import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.editor.TextAreaEditor;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.annotations.Exclude;
import ru.cg.webbpm.modules.webkit.annotations.Model;

import utils.ComplexColumnUtils;

@Model
public class GridColumn extends AbstractGraphFilterComponent<Object, Object> implements Column {
    /**
     * Required; getDisplayType and getEntityColumns throw NullPointerException when it is null.
     */
    @NotNull
    public GridDisplayType displayType;
    /**
     * Scans SELF_AND_CLOSEST_ANCESTOR, unlike GanttColumn, which scans only SELF.
     */
    @GraphSource(value = GridGraphSource.class, scanMode = GraphSource.ScanMode.SELF_AND_CLOSEST_ANCESTOR)
    @NotNull(predicate = "displayType == GridDisplayType.ONE_COLUMN")
    @Visible(predicate = "displayType == GridDisplayType.ONE_COLUMN")
    public EntityColumn field;
    @NotNull(predicate = "displayType == GridDisplayType.MULTI_COLUMN")
    @Visible(predicate = "displayType == GridDisplayType.MULTI_COLUMN")
    public GridDisplayColumn[] displayColumns;
    @Visible(predicate = "displayType == GridDisplayType.MULTI_COLUMN")
    public String glue;
    @TextAreaEditor(extended = "true")
    @NotNull(predicate = "displayType == GridDisplayType.COMPLEX_COLUMN")
    @Visible(predicate = "displayType == GridDisplayType.COMPLEX_COLUMN")
    public String displayBody;
    public String displayName;
    public String headerTooltip;
    /**
     * Hidden while displayPopup is true.
     */
    @Visible(predicate = "displayPopup != true")
    public String columnTooltip;
    public Integer width;
    public boolean widthFixed;
    public boolean autoHeight;
    public boolean hidden;
    public boolean sortable;
    public boolean disableHiding;
    public PinnedType pinned;
    public boolean filter;
    public boolean suppressHeaderMenu;
    public boolean suppressColumnTooltip;
    @Exclude
    @Visible(predicate = "displayType == GridDisplayType.ONE_COLUMN")
    public Formatter<?, ?> formatter;
    /**
     * Offered for single and multi columns; the aggregationFormatter below is shown only when a
     * function is set and the column is ONE_COLUMN.
     */
    @Visible(predicate = "displayType == GridDisplayType.ONE_COLUMN || displayType == GridDisplayType.MULTI_COLUMN")
    public AggregationFunction aggregationFunction;
    @Exclude
    @Visible(predicate = "aggregationFunction != null && displayType == GridDisplayType.ONE_COLUMN")
    public Formatter<?, ?> aggregationFormatter;
    @Exclude
    @Visible(predicate = "displayType == GridDisplayType.ONE_COLUMN")
    public Formatter<?, ?> exportFileFormatter;
    public boolean displayPopup;

    public boolean isMultiColumn() {
        return displayType == GridDisplayType.MULTI_COLUMN;
    }

    public boolean isComplexColumn() {
        return displayType == GridDisplayType.COMPLEX_COLUMN;
    }

    public boolean isSimpleColumn() {
        return displayType == GridDisplayType.ONE_COLUMN;
    }

    @SuppressWarnings("unused")
    public String getDisplayType() {
        return displayType.name();
    }

    @Override
    public EntityColumn getField() {
        return field;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public Collection<EntityColumn> getEntityColumns() {
        // Same mapping as GanttColumn: field as a singleton, display columns deduplicated into a
        // set, or the columns ComplexColumnUtils obtains from displayBody.
        switch (displayType) {
            case ONE_COLUMN:
                // A null field yields a set containing null, not an empty set.
                return Collections.singleton(field);
            case MULTI_COLUMN:
                return Arrays.stream(displayColumns).map(GridDisplayColumn::getEntityColumn).collect(Collectors.toSet());
            case COMPLEX_COLUMN:
                return ComplexColumnUtils.getEntityColumns(displayBody);
            default:
                throw new RuntimeException("Incorrect grid column type");
        }
    }

    @Override
    public AggregationFunction getAggregationFunction() {
        return aggregationFunction;
    }

    @Override
    public Formatter<?, ?> getFormatter() {
        return formatter;
    }

    @Override
    public Formatter<?, ?> getAggregationFormatter() {
        return aggregationFormatter;
    }

    @Override
    public Formatter<?, ?> getExportFormatter() {
        return exportFileFormatter;
    }

    @Override // фильтрация работает только для ONE_COLUMN
    public EntityColumn getColumnForFilter() {
        return field;
    }

    @Override
    public Object convertData(Object rawValue) {
        // A dataConverter set on the parent is used first; only when it is null is one looked up
        // by field's type, and that lookup throws NullPointerException if field is null.
        DataConverter converter = dataConverter != null ? dataConverter : DataConverterProvider.getDataConverter(field.getType());
        // List input is converted element by element into a new list, so two raw values give a
        // two-element list of converted values. Any other input, including null, goes to the
        // converter as is.
        if (rawValue instanceof List) {
            return ((List<?>) rawValue).stream()
                    .map(converter::convertValueForSave)
                    .collect(Collectors.toList());
        }
        return converter.convertValueForSave(rawValue);
    }
}
