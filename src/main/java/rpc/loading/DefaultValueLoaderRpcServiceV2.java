/*
 * Loads default values for the fields named by a list of guids, delegating to
 * DefaultValueLoaderService.
 */
package rpc.loading;

import java.util.List;

import model.FieldData;

import org.springframework.transaction.annotation.Transactional;

import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.loading.DefaultValueLoaderService;

@RpcService
public class DefaultValueLoaderRpcServiceV2 extends Behavior {

  @NotNull
  public DefaultValueLoaderService service;

  /**
   * Spring's read-only transaction covers the whole service call when the method is invoked
   * through a Spring proxy.
   */
  @Transactional(readOnly = true)
  @RpcCall
  public List<FieldData> loadFieldDefaultValues(List<String> guids) {
    return service.loadFieldDefaultValues(guids);
  }
}
