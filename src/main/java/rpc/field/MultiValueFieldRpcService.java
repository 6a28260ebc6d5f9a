/*
 * Delegates loading to MultiValueFieldService, giving a list of models for several ids or a single
 * model for one id.
 */
package rpc.field;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import model.MultiValueFieldModel;

import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.field.MultiValueFieldService;

@RpcService
public class MultiValueFieldRpcService extends Behavior {

  @NotNull
  public MultiValueFieldService service;

  @RpcCall
  public List<MultiValueFieldModel> loadData(Object[] ids) {
    // Only a null array returns an immutable empty list here; an empty array still reaches the
    // service as an empty list.
    return ids == null ? Collections.emptyList() : service.loadData(Arrays.asList(ids));
  }

  @RpcCall
  public MultiValueFieldModel loadModel(Object id) {
    return service.loadModel(id);
  }
}
