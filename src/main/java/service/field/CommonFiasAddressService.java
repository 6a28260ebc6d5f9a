/*
 * Looks up addresses through an optional FiasClient and maps its results into AddressModel and
 * AddressModels. Subclasses supply the QueryContext through getContext, which each search calls
 * once for the query and again for the reported limit. Only the administrative hierarchy is
 * served: any other hierarchy is logged as a warning and then searched the same way.
 * showAbbreviatedTerm picks the short or full display type.
 */
package service.field;

import component.addresses.AddressModel;
import component.addresses.AddressModels;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import ru.micord.fias.client.api.DisplayType;
import ru.micord.fias.client.api.FiasClient;
import ru.micord.fias.client.api.FiasModel;
import ru.micord.fias.client.api.QueryContext;
import ru.micord.gar.core.enums.AddressHierarchy;

public abstract class CommonFiasAddressService implements AddressService {
  private static final Logger LOGGER = LoggerFactory.getLogger(CommonFiasAddressService.class);

  /**
   * Injected only when such a bean exists.
   */
  @Autowired(required = false)
  private FiasClient fiasClient;

  public Boolean showAbbreviatedTerm;

  protected abstract QueryContext getContext();

  @Override
  public AddressModel loadHistoricalAddress(String fiasId) {
    FiasModel fiasModel = fiasClient.restoreAddress(fiasId, getDisplayType());
    // A null result from restoreAddress is passed on as null instead of an empty model.
    return fiasModel == null ? null : convertFiasModelToAddressModel(fiasModel);
  }

  @Override
  public AddressModels loadHistoricAddresses(String inputString, AddressHierarchy hierarchy) {
    // The hierarchy argument is only checked for this warning; the search call does not receive
    // it.
    if (hierarchy != AddressHierarchy.ADMINISTRATIVE) {
      LOGGER.warn(
          "Hierarchy = " + hierarchy + ", use only ADMINISTRATIVE hierarchy for fias component");
    }
    Collection<FiasModel> search = fiasClient.search(inputString, getContext());
    AddressModels addressModels = new AddressModels();
    addressModels.setAddressModels(
        search.stream().map(it -> convertFiasModelToAddressModel(it)).toArray(AddressModel[]::new));
    // The limit reported back is the context's limit, not the number of models found.
    addressModels.setLimit(getValuesLimit());
    return addressModels;
  }

  @Override
  public AddressModels loadActualAddresses(String inputString, AddressHierarchy hierarchy) {
    if (hierarchy != AddressHierarchy.ADMINISTRATIVE) {
      LOGGER.warn(
          "Hierarchy = " + hierarchy + ", use only ADMINISTRATIVE hierarchy for fias component");
    }
    Collection<FiasModel> searchActual = fiasClient.searchActual(inputString, getContext());
    AddressModels addressModels = new AddressModels();
    addressModels.setAddressModels(
        searchActual.stream().map(it -> convertFiasModelToAddressModel(it))
            .toArray(AddressModel[]::new));
    addressModels.setLimit(getValuesLimit());
    return addressModels;
  }

  private static AddressModel convertFiasModelToAddressModel(FiasModel fiasModel) {
    // The last AddressModel argument is null here, whereas the GAR variant passes address levels.
    return new AddressModel(fiasModel.getFiasId(), fiasModel.getAddress(), fiasModel.isActual(),
        fiasModel.getOkato(), fiasModel.getOktmo(), fiasModel.getLevel(), null);
  }

  protected DisplayType getDisplayType() {
    // A null flag counts as false and gives the full display type.
    if (showAbbreviatedTerm != null && showAbbreviatedTerm.booleanValue()) {
      return DisplayType.SHORT;
    }
    return DisplayType.FULL;
  }

  private int getValuesLimit() {
    return getContext().getLimit();
  }
}
