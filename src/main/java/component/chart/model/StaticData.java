/*
 * Configures one series read directly from rows: a value column and a label column, each with an
 * optional formatter, plus the same chart type and styling fields as AggregationFunctionData.
 * Unlike that class, backgroundColor is @NotNull here, so every static series must have one. The
 * @Visible predicates show tension and the dash and point fields only for LINE, and the bar sizing
 * fields only for BAR. columns() packs the two source columns together for code that needs both.
 */
package component.chart.model;

import component.chart.enums.MultiChartType;
import component.chart.service.ChartDataSetService;

import java.util.Arrays;
import java.util.List;

import property.grid.Formatter;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.editor.AdvancedProperty;
import ru.cg.webbpm.modules.standard_annotations.editor.ColorEditor;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class StaticData {

    /**
     * HORIZONTAL_BAR matches neither predicate, so both the LINE-only and the BAR-only fields stay
     * hidden for it.
     */
    @NotNull
    public MultiChartType chartType;

    @NotNull
    public String dataLabel;
    @NotNull
    @GraphSource(value = ChartDataSetService.class, scanMode = GraphSource.ScanMode.CLOSEST_PROPERTY_CONTEXT)
    public EntityColumn dataColumn;
    public Formatter<Object, Object> dataColumnFormatter;
    @NotNull
    @GraphSource(value = ChartDataSetService.class, scanMode = GraphSource.ScanMode.CLOSEST_PROPERTY_CONTEXT)
    public EntityColumn labelColumn;
    public Formatter<Object, Object> labelColumnFormatter;

    /**
     * Required here, while it is optional in AggregationFunctionData.
     */
    @ColorEditor
    @NotNull
    public String backgroundColor;
    @ColorEditor
    public String borderColor;
    public String xAxesId;
    public String yAxesId;
    @Visible(predicate = "chartType==MultiChartType.LINE")
    public String tension;

    /**
     * A nullable Integer, so leaving it unset is different from an order of zero.
     */
    public Integer drawOrder;

    public String stack;

    @AdvancedProperty
    @Visible(predicate = "chartType==MultiChartType.BAR")
    public Integer borderRadius;

    @AdvancedProperty
    public Integer borderWidth;

    @AdvancedProperty
    @Visible(predicate = "chartType==MultiChartType.BAR")
    public String barPercentage;

    @AdvancedProperty
    @Visible(predicate = "chartType==MultiChartType.BAR")
    public Integer barThickness;

    @AdvancedProperty
    @Visible(predicate = "chartType==MultiChartType.BAR")
    public String categoryPercentage;

    @AdvancedProperty
    @Visible(predicate = "chartType==MultiChartType.LINE")
    public Integer[] borderDash;

    @AdvancedProperty
    @Visible(predicate = "chartType==MultiChartType.LINE")
    public Integer borderDashOffset;

    @AdvancedProperty
    @Visible(predicate = "chartType==MultiChartType.LINE")
    public Integer pointBorderWidth;

    @AdvancedProperty
    @Visible(predicate = "chartType==MultiChartType.LINE")
    public Integer pointRadius;

    /**
     * Returns a fixed-size list of exactly two entries, dataColumn first and then labelColumn, in
     * a new list on every call. Calling add or remove on it throws UnsupportedOperationException,
     * and an entry is null if its field was never set.
     */
    public List<EntityColumn> columns() {
        return Arrays.asList(dataColumn, labelColumn);
    }
}
