/*
 * Serves combo box option lists by delegating to ComboBoxService and copying each returned list
 * into a ComboBoxModel array. The service is set through the public field or its setter and must
 * be present before any call, because no method checks it.
 */
package rpc.field;

import java.util.List;

import javax.annotation.Nullable;

import model.ComboBoxModel;

import rpc.LoadGraphSource;

import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;

import service.field.ComboBoxService;

@RpcService
public class ComboBoxRpcService implements LoadGraphSource {

  public ComboBoxService comboBoxService;

  public void setComboBoxService(ComboBoxService comboBoxService) {
    this.comboBoxService = comboBoxService;
  }

  @RpcCall
  public ComboBoxModel[] loadData() {
    return convertListToArray(comboBoxService.loadData());
  }

  @RpcCall
  public ComboBoxModel[] loadDataWithFilter(Object filterValue) {
    return convertListToArray(comboBoxService.loadDataWithFilter(filterValue));
  }

  /**
   * Only filterValue is marked nullable; parentValue is passed on without a check.
   */
  @RpcCall
  public ComboBoxModel[] loadDataByParentValueWithFilter(Object parentValue, @Nullable Object filterValue) {
    return convertListToArray(comboBoxService.loadDataByParentValueWithFilter(parentValue, filterValue));
  }

  @RpcCall
  public ComboBoxModel loadModelWithoutGraphConditions(Object id, Object parentValue) {
    return comboBoxService.loadModelWithoutGraphConditions(id, parentValue);
  }

  private ComboBoxModel[] convertListToArray(List<ComboBoxModel> list) {
    // A zero-length array lets toArray allocate a new array of exactly the list's size.
    return list.toArray(new ComboBoxModel[0]);
  }
}
