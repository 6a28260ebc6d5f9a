/*
 * Exposes chart loading as an RPC call. getChartData passes offset, limit and filters straight to
 * the injected ChartV2Service and returns its chart configuration unchanged, so all type dispatch
 * and querying happen in that service.
 */
package component.chart.rpc;

import component.chart.dto.ChartConfigDto;
import component.chart.service.ChartV2Service;

import model.Filter;
import model.filter.FilterableReference;

import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

@RpcService
public class ChartV2RpcService extends Behavior implements FilterableReference {

    @NotNull
    public ChartV2Service chartService;

    @RpcCall
    public ChartConfigDto getChartData(Integer offset, Integer limit, Filter[] filters) {
        return chartService.loadData(offset, limit, filters);
    }

}
