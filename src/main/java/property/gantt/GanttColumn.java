/*
 * Describes one configurable column of a Gantt view, where displayType decides which source
 * applies. The annotation predicates require field for ONE_COLUMN, displayColumns for MULTI_COLUMN
 * and displayBody for COMPLEX_COLUMN. They also show each source only in its own mode.
 * getEntityColumns turns whichever source is active into the set of entity columns it reads. The
 * other getters pass the display name, aggregation function and formatters to code that works
 * through the Column interface.
 */
package property.gantt;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import model.column.GanttDisplayColumn;

import property.enums.GridDisplayType;
import property.grid.Column;
import property.grid.Formatter;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.database.bean.AggregationFunction;
import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.editor.TextAreaEditor;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.annotations.Exclude;

import utils.ComplexColumnUtils;

public class GanttColumn implements Column {
    /**
     * Required in every mode; getEntityColumns switches on it, and a null value there throws
     * NullPointerException before any case is reached.
     */
    @NotNull
    public GridDisplayType displayType;

    /**
     * Field choices come from GridGraphSource with ScanMode.SELF, whereas GridColumn scans
     * SELF_AND_CLOSEST_ANCESTOR.
     */
    @GraphSource(value = GridGraphSource.class, scanMode = GraphSource.ScanMode.SELF)
    @NotNull(predicate = "displayType == GridDisplayType.ONE_COLUMN")
    @Visible(predicate = "displayType == GridDisplayType.ONE_COLUMN")
    public EntityColumn field;
    @NotNull(predicate = "displayType == GridDisplayType.MULTI_COLUMN")
    @Visible(predicate = "displayType == GridDisplayType.MULTI_COLUMN")
    public GanttDisplayColumn[] displayColumns;
    @Visible(predicate = "displayType == GridDisplayType.MULTI_COLUMN")
    public String glue;
    @TextAreaEditor(extended = "true")
    @NotNull(predicate = "displayType == GridDisplayType.COMPLEX_COLUMN")
    @Visible(predicate = "displayType == GridDisplayType.COMPLEX_COLUMN")
    public String displayBody;
    public String displayName;
    /**
     * Offered for ONE_COLUMN and MULTI_COLUMN; hidden for COMPLEX_COLUMN.
     */
    @Visible(predicate = "displayType == GridDisplayType.ONE_COLUMN || displayType == GridDisplayType.MULTI_COLUMN")
    public AggregationFunction aggregationFunction;

    @Exclude
    @Visible(predicate = "displayType == GridDisplayType.ONE_COLUMN")
    public Formatter<?, ?> formatter;
    @Exclude
    @Visible(predicate = "displayType == GridDisplayType.ONE_COLUMN")
    public Formatter<?, ?> aggregationFormatter;
    @Exclude
    @Visible(predicate = "displayType == GridDisplayType.ONE_COLUMN")
    public Formatter<?, ?> exportFileFormatter;

    /**
     * The three is* checks exclude one another, and all return false when displayType is null.
     */
    public boolean isMultiColumn() {
        return displayType == GridDisplayType.MULTI_COLUMN;
    }

    public boolean isComplexColumn() {
        return displayType == GridDisplayType.COMPLEX_COLUMN;
    }

    public boolean isSimpleColumn() {
        return displayType == GridDisplayType.ONE_COLUMN;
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
        // Each mode maps to its own source; for example, MULTI_COLUMN with two display columns on
        // the same entity column yields a one-element set, because Collectors.toSet drops
        // duplicates.
        switch (displayType) {
            case ONE_COLUMN:
                // A null field gives a one-element set holding null, not an empty set.
                return Collections.singleton(field);
            case MULTI_COLUMN:
                // A null displayColumns array makes Arrays.stream throw NullPointerException.
                return Arrays.stream(displayColumns).map(GanttDisplayColumn::getEntityColumn).collect(Collectors.toSet());
            case COMPLEX_COLUMN:
                return ComplexColumnUtils.getEntityColumns(displayBody);
            default:
                // Not reachable with the three current constants; it catches any constant added to
                // GridDisplayType later.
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
}
