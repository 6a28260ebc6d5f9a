/*
 * Handles autocomplete lookups by passing each call to the generic AutocompleteService in the
 * public field, which must be set before any call. List results go through one shared helper that
 * turns them into arrays. Single-model calls return the service's model as is, and valueExists
 * reuses the single-model lookup to answer yes or no.
 */
package rpc.field;

import java.util.List;

import javax.annotation.Nullable;

import model.AutocompleteModel;

import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;

import service.field.AutocompleteService;
import service.field.SearchRpcService;

@RpcService
public class AutoCompleteRpcService<T extends AutocompleteModel> implements SearchRpcService {
  public AutocompleteService<T> autocompleteService;

  @RpcCall
  public T loadModel(Object id, Object parentValue, boolean excludeGraphConditions) {
    return autocompleteService.loadAutocompleteModel(id, parentValue, excludeGraphConditions);
  }

  @RpcCall
  public T[] loadModels(Object[] ids) {
    return convertListToArray(autocompleteService.loadAutocompleteModels(ids));
  }

  @RpcCall
  public T loadModelByBusinessId(Object id, Object parentValue) {
    return autocompleteService.loadAutocompleteModelByBusinessId(id, parentValue);
  }

  @RpcCall
  public T[] loadData(String inputString, Integer inputPage) {
    return convertListToArray(autocompleteService.loadData(inputString, inputPage));
  }

  @RpcCall
  public T[] loadDataWithFilter(String inputString, Integer inputPage, Object filterValue) {
    return convertListToArray(autocompleteService.loadDataWithFilter(inputString, inputPage, filterValue));
  }

  @RpcCall
  public T[] loadDataByParentValueWithFilter(String inputString, Integer inputPage, Object parentValue,
      @Nullable Object filterValue) {
    return convertListToArray(autocompleteService
        .loadDataByParentValueWithFilter(inputString, inputPage, parentValue, filterValue));
  }

  /**
   * The empty array given to toArray is an AutocompleteModel[], so the result has that runtime
   * type whatever T is; the unchecked cast only satisfies the compiler.
   */
  @SuppressWarnings("unchecked")
  private T[] convertListToArray(List<T> list) {
    return list.toArray((T[]) new AutocompleteModel[0]);
  }


  @RpcCall
  public boolean valueExists(Object id, Object parentValue, boolean excludeGraphConditions) {
    // This is true only when a model is found and has an id, so a returned model whose getId() is
    // null counts as absent.
    T autocompleteModel = autocompleteService.loadAutocompleteModel(id, parentValue, excludeGraphConditions);
    return autocompleteModel != null && autocompleteModel.getId() != null;
  }
}
