/*
 * Serves tree grid rows over RPC through the injected TreeGridService, passing rootIdEqualParentId
 * into both the full and the filtered load. The flag defaults to false and is read on each call,
 * so a changed value applies to later loads.
 */
package rpc;

import model.Filter;
import model.filter.FilterableReference;
import model.grid.TreeGridRows;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.TreeGridService;

@RpcService
public class TreeGridRpcService extends Behavior implements FilterableReference, GridGraphSource {
	public TreeGridService treeGridService;

	public boolean rootIdEqualParentId = false;

	@RpcCall
	public TreeGridRows loadData(String mainColumnName) {
		return treeGridService.loadData(mainColumnName, rootIdEqualParentId);
	}

	@RpcCall
	public TreeGridRows loadFilteredData(String mainColumnName, Filter[] filters, boolean loadChildren) {
		return treeGridService.loadFilteredData(mainColumnName, filters, loadChildren, rootIdEqualParentId);
	}
}
