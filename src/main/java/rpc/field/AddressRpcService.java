/*
 * Passes three address lookups straight to the AddressService field. Two search by an input string
 * and an AddressHierarchy value, and one fetches a single model by its aoid. Nothing is checked or
 * transformed here, so results, nulls and exceptions come directly from the service.
 */
package rpc.field;

import component.addresses.AddressModel;
import component.addresses.AddressModels;

import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;
import ru.micord.gar.core.enums.AddressHierarchy;

import service.field.AddressService;

@RpcService
public class AddressRpcService extends Behavior {

  @NotNull
  public AddressService addressService;

  @RpcCall
  public AddressModels loadHistoricalAddresses(String inputString, AddressHierarchy hierarchy) {
    return addressService.loadHistoricAddresses(inputString, hierarchy);
  }

  @RpcCall
  public AddressModels loadActualAddresses(String inputString, AddressHierarchy hierarchy) {
    return addressService.loadActualAddresses(inputString, hierarchy);
  }

  @RpcCall
  public AddressModel loadHistoricalAddress(String aoid) {
    return addressService.loadHistoricalAddress(aoid);
  }
}
