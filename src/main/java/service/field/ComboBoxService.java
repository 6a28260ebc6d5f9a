/*
 * Contract for loading combo-box models where only loadData must be implemented. The filtered
 * variants fall back to it and ignore their arguments, and loading by id without graph conditions
 * throws UnsupportedOperationException by default.
 */
package service.field;

import java.util.List;

import javax.annotation.Nullable;

import model.ComboBoxModel;

public interface ComboBoxService {
    List<ComboBoxModel> loadData();

    default ComboBoxModel loadModelWithoutGraphConditions(Object id, Object parentValue) {
        throw new UnsupportedOperationException();
    }

    default List<ComboBoxModel> loadDataWithFilter(Object filterValue) {
        return loadData();
    }

    default List<ComboBoxModel> loadDataByParentValueWithFilter(Object parentValue, @Nullable Object filterValue) {
        return loadData();
    }
}
