/*
 * Declares lookups of address models: one historical address by code, and lists of historic or
 * actual addresses chosen by a parent code and an AddressHierarchy type.
 */
package service.field;

import component.addresses.AddressModel;
import component.addresses.AddressModels;

import ru.micord.gar.core.enums.AddressHierarchy;

public interface AddressService {
    AddressModel loadHistoricalAddress(String code);

    AddressModels loadHistoricAddresses(String parentCode, AddressHierarchy type);

    AddressModels loadActualAddresses(String parentCode, AddressHierarchy type);
}
