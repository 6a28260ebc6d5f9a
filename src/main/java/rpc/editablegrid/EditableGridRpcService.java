/*
 * Client-callable grid operations (description, rows by key value, and paged rows) all forwarded
 * to the EditableGridService taken from the EditableGrid script's service field in start. Filters
 * and sort settings pass through unchanged.
 */
package rpc.editablegrid;

import component.editablegrid.EditableGrid;
import component.grid.model.GridDescription;

import model.Filter;
import model.grid.GridRows;
import model.grid.SortInfo;

import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.editablegrid.EditableGridService;

@RpcService
@SuppressWarnings("unused")
public class EditableGridRpcService extends Behavior {

    private EditableGridService service;

    @Override
    protected void start() {
        super.start();
        // The service is read from the script once, so every RPC below relies on start having run
        // first.
        service = getScript(EditableGrid.class).service;
        // customize backend grid service in client's EditableGrid#start method
    }

    @RpcCall
    public GridDescription gridDescription() {
        return service.gridDescription();
    }

    @RpcCall
    public GridRows loadDataByKeyValue(
        final Object keyValue,
        final Filter[] filters,
        final SortInfo[] sortInfos
    ) {
        // Loads the rows tied to one key value, without paging.
        return service.loadDataByKeyValue(keyValue, filters, sortInfos);
    }

    @RpcCall
    public GridRows loadData(
        final Integer offset,
        final Integer limit,
        final Filter[] filters,
        final SortInfo[] sortInfos
    ) {
        // Loads one page, from offset with at most limit rows, together with the same filters and
        // sorts.
        return service.loadData(offset, limit, filters, sortInfos);
    }

}
