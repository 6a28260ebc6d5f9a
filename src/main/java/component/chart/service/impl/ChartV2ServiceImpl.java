/*
 * Builds a chart configuration whose path depends on chartType. Pie and doughnut charts take their
 * single dataset from dataSetService. Bar and line charts concatenate the dataset lists returned
 * by every entry of dataSetServices, which run as tasks on a thread pool. Both paths stamp the
 * result with the chart type's name. The predicates on the two service fields mirror this split,
 * so only the field matching the current type has to be set.
 */
package component.chart.service.impl;

import component.chart.dto.ChartConfigDto;
import component.chart.dto.ChartDataDto;
import component.chart.dto.ChartDataSetDto;
import component.chart.dto.SingleChartDataDto;
import component.chart.enums.ChartType;
import component.chart.service.ChartV2Service;
import component.chart.service.MultiChartDataSetService;
import component.chart.service.SingleChartDataSetService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import model.Filter;

import ru.cg.webbpm.modules.standard_annotations.editor.AdvancedProperty;
import ru.cg.webbpm.modules.standard_annotations.editor.ColorEditor;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

public class ChartV2ServiceImpl extends Behavior implements ChartV2Service {

    @NotNull
    public ChartType chartType;

    /**
     * Read only for bar and line charts. The default empty array gives such a chart an empty
     * dataset list.
     */
    @NotNull(predicate = "chartType!=null && chartType!=ChartType.PIE && chartType!=ChartType.DOUGHNUT")
    @Visible(predicate = "chartType!=null && chartType!=ChartType.PIE && chartType!=ChartType.DOUGHNUT")
    public MultiChartDataSetService[] dataSetServices = new MultiChartDataSetService[0];

    @NotNull(predicate = "chartType!=null && (chartType==ChartType.PIE || chartType==ChartType.DOUGHNUT)")
    @Visible(predicate = "chartType!=null && (chartType==ChartType.PIE || chartType==ChartType.DOUGHNUT)")
    public SingleChartDataSetService dataSetService;

    @AdvancedProperty
    public Integer hoverRadius;

    @ColorEditor
    @AdvancedProperty
    public String hoverBackgroundColor;

    @Override
    public ChartConfigDto loadData(Integer offset, Integer limit, Filter[] filters) {
        // A null chartType throws NullPointerException at the switch. Any enum value other than
        // the four listed falls to the default branch and is rejected.
        switch (chartType) {
            case PIE, DOUGHNUT -> {
                return loadSingleDataSetChart(offset, limit, filters);
            }
            case BAR, LINE -> {
                return loadMultiDataSetChart(offset, limit, filters);
            }
            default ->
                    throw new IllegalArgumentException("Chart with type '" + chartType + "' can't be loaded");
        }
    }

    private ChartConfigDto loadSingleDataSetChart(Integer offset, Integer limit, Filter[] filters) {
        // The service's data object is used as is. The only thing added here is the type name.
        SingleChartDataDto chartDataDto = dataSetService.loadData(offset, limit, filters);
        ChartConfigDto chartConfigDto = new ChartConfigDto();
        chartConfigDto.setType(chartType.toString());
        chartConfigDto.setData(chartDataDto);
        return chartConfigDto;
    }

    private ChartConfigDto loadMultiDataSetChart(Integer offset, Integer limit, Filter[] filters) {
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        // A new executor is created on every call, so no pool state is shared between requests.
        ExecutorService executorService = new ThreadPoolExecutor(0, availableProcessors,
                0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        List<Callable<List<ChartDataSetDto>>> todo = new ArrayList<>();
        // Each task captures the same offset, limit and filters array, so every service sees an
        // identical request window.
        Arrays.stream(dataSetServices).forEach(
                chartOptionsDataSetService -> todo.add(() ->
                        chartOptionsDataSetService.loadDataSets(offset, limit, filters)));

        try {
            List<Future<List<ChartDataSetDto>>> futures = executorService.invokeAll(todo);
            List<ChartDataSetDto> resultList = new ArrayList<>();
            for (Future<List<ChartDataSetDto>> future : futures) {
                // get rethrows a service failure wrapped in ExecutionException. A null list
                // returned by a service is skipped rather than added.
                List<ChartDataSetDto> chartDataSetDtos = future.get();
                if (chartDataSetDtos != null) {
                    resultList.addAll(chartDataSetDtos);
                }
            }
            // Shutdown releases the per-call pool's threads once all results are collected.
            executorService.shutdown();
            ChartDataDto chartDataDto = new ChartDataDto(resultList);
            ChartConfigDto chartConfigDto = new ChartConfigDto();
            chartConfigDto.setType(chartType.toString());
            chartConfigDto.setData(chartDataDto);
            return chartConfigDto;
        } catch (InterruptedException | ExecutionException e) {
            // On interruption or any failed service, the pool is stopped and the cause is rethrown
            // unchecked, so no partial chart is returned.
            executorService.shutdownNow();
            throw new RuntimeException(e);
        }
    }

}
