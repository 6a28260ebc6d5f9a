/*
 * Looks up addresses through an optional GarClient, where the id handed out in each AddressModel
 * is the whole GarModel serialized as JSON rather than a plain key. Searches pass the hierarchy
 * and the HISTORICAL or ACTUAL type to multiSearch with the subclass's QueryContext, and every
 * result is serialized into its model's id. loadHistoricalAddress reverses this by parsing the id
 * string back into a GarModel, so the shared MAPPER must be able to read what it writes.
 */
package service.field;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import component.addresses.AddressModel;
import component.addresses.AddressModels;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;

import ru.micord.gar.client.api.DisplayType;
import ru.micord.gar.client.api.GarClient;
import ru.micord.gar.client.api.GarModel;
import ru.micord.gar.client.api.QueryContext;
import ru.micord.gar.core.enums.AddressHierarchy;
import ru.micord.gar.core.enums.AddressType;

public abstract class CommonGarAddressService implements AddressService {

  /**
   * Ignores unknown JSON properties and registers java.time support, so an id serialized with
   * extra fields still parses and date-time values can be written and read.
   */
  private static final ObjectMapper MAPPER =
      new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
          .registerModule(new JavaTimeModule());

  public Boolean showAbbreviatedTerm;

  @Autowired(required = false)
  private GarClient garClient;

  protected abstract QueryContext getContext();

  @Override
  public AddressModel loadHistoricalAddress(String garId) {
    // No client call happens: the model comes entirely from the id string, so a malformed id
    // throws a RuntimeException.
    GarModel garModel = convertIdToGarModel(garId);
    return convertGarModelToAddressModel(garModel);
  }

  @Override
  public AddressModels loadHistoricAddresses(String inputString, AddressHierarchy hierarchy) {
    Collection<GarModel> search =
        garClient.multiSearch(inputString, hierarchy, AddressType.HISTORICAL, getContext());
    AddressModels addressModels = new AddressModels();
    addressModels.setAddressModels(search.stream()
        .map(CommonGarAddressService::convertGarModelToAddressModel).toArray(AddressModel[]::new));
    addressModels.setLimit(getValuesLimit());
    return addressModels;
  }

  @Override
  public AddressModels loadActualAddresses(String inputString, AddressHierarchy hierarchy) {
    Collection<GarModel> search =
        garClient.multiSearch(inputString, hierarchy, AddressType.ACTUAL, getContext());
    AddressModels addressModels = new AddressModels();
    addressModels.setAddressModels(search.stream()
        .map(CommonGarAddressService::convertGarModelToAddressModel).toArray(AddressModel[]::new));
    addressModels.setLimit(getValuesLimit());
    return addressModels;
  }

  private static AddressModel convertGarModelToAddressModel(GarModel garModel) {
    try {
      // A checked serialization failure is wrapped in an unchecked exception, because the stream's
      // map step accepts only functions that throw no checked exceptions.
      return new AddressModel(MAPPER.writeValueAsString(garModel), garModel.getAddress(),
          garModel.isActual(), garModel.getOkato(), garModel.getOktmo(), garModel.getLevel(),
          garModel.getAddressLevels());
    }
    catch (JsonProcessingException e) {
      throw new RuntimeException("Can not convert GarModel [" + garModel + "]", e);
    }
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

  private GarModel convertIdToGarModel(String id) {
    try {
      return MAPPER.readValue(id, GarModel.class);
    }
    catch (JsonProcessingException e) {
      throw new RuntimeException("Can not convert to GarModel string [" + id + "]", e);
    }
  }
}
