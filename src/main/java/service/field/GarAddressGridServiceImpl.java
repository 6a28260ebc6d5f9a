/*
 * Builds the GAR address query context for grid use, returning at most one match per query.
 */
package service.field;

import ru.micord.gar.client.api.QueryContext;

public class GarAddressGridServiceImpl extends CommonGarAddressService {
  private static final int SINGLE_VALUE_LIMIT = 1;

  @Override
  protected QueryContext getContext() {
    QueryContext context = QueryContext.createContext();
    context.setLimit(SINGLE_VALUE_LIMIT);
    context.setDisplayType(getDisplayType());
    return context;
  }
}
