/*
 * Loads grid rows for a link field through LinkFieldService, either by one key value or by a set
 * of ids.
 */
package rpc.field;

import java.util.Arrays;
import java.util.Collections;

import model.grid.GridRows;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.field.LinkFieldService;

@RpcService
public class LinkFieldRpcService extends Behavior implements GridGraphSource {

  public LinkFieldService<Object> linkFieldService;

  @RpcCall
  @SuppressWarnings("unused")
  public GridRows loadDataByKeyValue(Object keyValue) {
    return linkFieldService.loadDataByKeyValue(keyValue);
  }

  @RpcCall
  public GridRows loadRows(Object[] ids) {
    // A null or empty id array returns an empty GridRows without calling the service; otherwise
    // the array is passed on as a fixed-size list view.
    if (ids == null || ids.length == 0) {
      return new GridRows(Collections.emptyList());
    }
    return linkFieldService.loadRows(Arrays.asList(ids));
  }
}
