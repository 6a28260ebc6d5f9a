/*
 * Builds a new FIAS query context per call from the configured limit, minimum and maximum address
 * level, filter string and the inherited display type, so the searches in CommonFiasAddressService
 * apply these settings.
 */
package service.field;

import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.micord.fias.client.api.AddressLevel;
import ru.micord.fias.client.api.QueryContext;

public class FiasAddressServiceImpl extends CommonFiasAddressService {

  public String filter;

  @NotNull
  public Integer valuesLimit;

  @NotNull
  public AddressLevel minAddressLevel;

  @NotNull
  public AddressLevel maxAddressLevel;

  @Override
  protected QueryContext getContext() {
    QueryContext context = QueryContext.createContext();
    context.setLimit(valuesLimit);
    context.setMinLevel(minAddressLevel);
    context.setMaxLevel(maxAddressLevel);
    context.setDisplayType(getDisplayType());
    context.setFilter(filter);
    return context;
  }
}
