/*
 * Serves an editable grid with paging as a GridGraphSource, forwarding the description and page
 * requests to a PagingEditableGridService held in a public field that is assigned from outside.
 */
package rpc.editablegrid;

import component.grid.model.GridDescription;

import model.Filter;
import model.grid.GridRows;
import model.grid.SortInfo;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.editablegrid.PagingEditableGridService;

@RpcService
@SuppressWarnings("unused")
public class PagingEditableGridRpcService extends Behavior implements GridGraphSource {

    // TODO Set service manually if given "start" method is overriden
    public PagingEditableGridService service;

    @RpcCall
    public GridDescription gridDescription() {
        return service.gridDescription();
    }

    @RpcCall
    public GridRows loadDataWithRowCount(
            final Integer offset,
            final Integer limit,
            final Filter[] filters,
            final SortInfo[] sortInfos
    ) {
        // The RPC name differs from the service method: loadDataWithRowCount forwards all four
        // arguments unchanged to loadData and returns its GridRows as they are.
        return service.loadData(offset, limit, filters, sortInfos);
    }

}
