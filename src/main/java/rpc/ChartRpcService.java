/*
 * Exposes chart loading as one RPC call that passes paging, filters and sort order straight to the
 * injected ChartService and returns its ChartData unchanged.
 */
package rpc;

import model.Filter;
import model.chart.ChartData;
import model.filter.FilterableReference;
import model.grid.SortInfo;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.chart.ChartService;

@RpcService
public class ChartRpcService extends Behavior implements FilterableReference, GridGraphSource {
	/**
	 * Must be set before getChartData runs; it is the only collaborator this service uses.
	 */
	public ChartService chartService;

	@RpcCall
	public ChartData getChartData(Integer offset, Integer limit, Filter[] filters, SortInfo[] sortInfos) {
		return chartService.loadData(offset, limit, filters, sortInfos);
	}
}
