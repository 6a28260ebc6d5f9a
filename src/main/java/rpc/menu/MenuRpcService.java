/*
 * Returns the menu item metrics array from MenuService as it stands, so a null from the service
 * reaches the caller as null.
 */
package rpc.menu;

import model.menu.MenuItemMetricModel;

import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.menu.MenuService;

@SuppressWarnings("unused")
@RpcService
public class MenuRpcService extends Behavior {

  public MenuService menuService;

  @RpcCall
  public MenuItemMetricModel[] loadMetrics() {
    return menuService.loadMetrics();
  }
}
