/*
 * Builds the GAR address query context from configured properties: result limit, minimum and
 * maximum address level, display type and an optional filter.
 */
package service.field;

import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.micord.gar.client.api.GarAddressLevel;
import ru.micord.gar.client.api.QueryContext;

public class GarAddressServiceImpl extends CommonGarAddressService {
  @NotNull
  public Integer valuesLimit;
  @NotNull
  public GarAddressLevel minAddressLevel;
  @NotNull
  public GarAddressLevel maxAddressLevel;
  /**
   * Not required; passed to the context as it stands, null included.
   */
  public String filter;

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
