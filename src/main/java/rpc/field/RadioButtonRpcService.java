/*
 * Fetches the radio button options from RadioButtonService and returns them as an array; the
 * service comes from the public field or its setter.
 */
package rpc.field;

import java.util.List;

import model.RadioButtonModel;

import rpc.LoadGraphSource;

import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;

import service.field.RadioButtonService;

@RpcService
public class RadioButtonRpcService implements LoadGraphSource {

  public RadioButtonService radioBtnService;

  @RpcCall
  public RadioButtonModel[] loadDataSource() {
    List<RadioButtonModel> models = radioBtnService.loadDataSource();
    // The array is sized to match the list, so toArray fills it directly.
    return models.toArray(new RadioButtonModel[models.size()]);
  }

  public void setRadioBtnService(RadioButtonService radioBtnService) {
    this.radioBtnService = radioBtnService;
  }
}
