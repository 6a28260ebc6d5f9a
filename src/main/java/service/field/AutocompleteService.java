/*
 * Extends the search contract with loading models by id, by several ids and by business id; by
 * default the parent-and-filter search falls back to loadData and ignores both values.
 */
package service.field;

import java.util.List;

import javax.annotation.Nullable;

public interface AutocompleteService<T> extends SearchService<T> {

    T loadAutocompleteModel(Object id, Object parentValue, boolean excludeGraphConditions);

    List<T> loadAutocompleteModels(Object[] ids);

    T loadAutocompleteModelByBusinessId(Object businessId, Object parentValue);

    default List<T> loadDataByParentValueWithFilter(String inputString, Integer inputPage, Object parentValue, @Nullable Object filterValue) {
        return loadData(inputString, inputPage);
    }
}
