/*
 * Holds one aggregation function together with the series' look: chart type, label, colours, axis
 * ids, draw order, stack and line or bar styling. The chartType value decides which styling fields
 * the property editor shows through the @Visible predicates. Fields marked @AdvancedProperty are
 * placed apart from the basic ones.
 */
package component.chart.model;

import component.chart.enums.MultiChartType;

import ru.cg.webbpm.modules.database.bean.AggregationFunction;
import ru.cg.webbpm.modules.standard_annotations.editor.AdvancedProperty;
import ru.cg.webbpm.modules.standard_annotations.editor.ColorEditor;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class AggregationFunctionData {

    @NotNull
    public MultiChartType chartType;

    @NotNull
    public String dataLabel;

    @NotNull
    public AggregationFunction aggregationFunction;

    /**
     * Optional here, whereas StaticData requires a background colour.
     */
    @ColorEditor
    public String backgroundColor;
    @ColorEditor
    public String borderColor;
    public String xAxesId;
    public String yAxesId;

    /**
     * Kept as a String rather than a number, like barPercentage and categoryPercentage.
     */
    @Visible(predicate = "chartType==MultiChartType.LINE")
    public String tension;

    public Integer drawOrder;

    public String stack;

    /**
     * The BAR-only fields stay hidden for HORIZONTAL_BAR, since the predicate tests for BAR alone.
     */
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
}
