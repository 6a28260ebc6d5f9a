package service;

import model.Filter;
import model.grid.TreeGridRows;

/**
 * Loads tree grid rows under a parent guid, optionally with children and filters.
 */
public interface TreeGridService {

    TreeGridRows loadData(String parentGuid, boolean loadChildren);

    TreeGridRows loadFilteredData(String parentGuid, Filter[] filters, boolean clearFilters, boolean loadChildren);
}
