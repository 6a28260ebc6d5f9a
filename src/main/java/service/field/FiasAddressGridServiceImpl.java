/*
 * Builds a new FIAS query context per call that asks for a single result and uses the inherited
 * display type.
 */
package service.field;

import ru.micord.fias.client.api.QueryContext;

public class FiasAddressGridServiceImpl extends CommonFiasAddressService {

  private static final int SINGLE_VALUE_LIMIT = 1;

  @Override
  protected QueryContext getContext() {
    QueryContext context = QueryContext.createContext();
    context.setLimit(SINGLE_VALUE_LIMIT);
    context.setDisplayType(getDisplayType());
    return context;
  }
}
