/*
 * Contract for paged text search; the filtered variant by default ignores the filter value and
 * just calls loadData.
 */
package service.field;

import java.util.List;

public interface SearchService<T> {
    List<T> loadData(String inputString, Integer inputPage);

    default List<T> loadDataWithFilter(String inputString, Integer inputPage, Object filterValue) {
        return loadData(inputString, inputPage);
    }
}
