/*
 * Loads field data for a container by passing the raw parameter array and the guid list to
 * ContainerValueLoaderService's loadOnEventData, and returns its list unchanged.
 */
package rpc.loading;

import java.util.List;

import model.FieldData;

import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.loading.ContainerValueLoaderService;

@RpcService
public class ContainerLoaderRpcService extends Behavior {

  public ContainerValueLoaderService containerValueLoaderService;

  @RpcCall
  public List<FieldData> loadData(Object[] params, List<String> guids) {
    return containerValueLoaderService.loadOnEventData(params, guids);
  }
}
