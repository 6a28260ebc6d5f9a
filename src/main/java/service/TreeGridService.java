package service;

import model.Filter;
import model.grid.TreeGridRows;

/**
 * Loads tree grid rows, optionally with filters and with the children of the matched rows.
 */
public interface TreeGridService {

    TreeGridRows loadData(String mainColumnName, boolean rootIdEqualParentId);

    TreeGridRows loadFilteredData(String mainColumnName, Filter[] filters, boolean loadChildren, boolean rootIdEqualParentId);
}
