/*
 * Provides text field suggestions as string arrays, delegating to TextFieldService with no paging
 * parameter exposed to callers.
 */
package rpc.field;

import java.util.List;

import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;

import service.field.SearchRpcService;
import service.field.TextFieldService;

@RpcService
public class TextFieldRpcService implements SearchRpcService {

  public TextFieldService textFieldService;

  @RpcCall
  public String[] loadData(String inputString) {
    // The page index is fixed at 0, so only the first page of matches is ever requested; the
    // filtered variant does the same.
    return convertListToArray(textFieldService.loadData(inputString, 0));
  }

  @RpcCall
  public String[] loadDataWithFilter(String inputString, Object filterValue) {
    return convertListToArray(textFieldService.loadDataWithFilter(inputString, 0, filterValue));
  }

  private String[] convertListToArray(List<String> list) {
    return list.toArray(new String[0]);
  }
}
