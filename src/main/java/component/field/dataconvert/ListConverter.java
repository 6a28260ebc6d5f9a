/*
 * Maps each list element through a single element converter held in a public field and returns a
 * new list.
 */
package component.field.dataconvert;

import java.util.List;
import java.util.stream.Collectors;

public class ListConverter<T, K> implements DataConverter<List<T>, List<K>> {
    /**
     * Must be assigned before either method is called, because every element's conversion goes
     * through it.
     */
    public DataConverter<T, K> dataConverter;

    @Override
    public List<T> convertValueForSave(List<K> value) {
        // Unlike CollectionDataConverter, a null list is not turned into an empty one, so the
        // input must be non-null.
        return value.stream()
                .map(dataConverter::convertValueForSave)
                .collect(Collectors.toList());
    }

    @Override
    public List<K> convertValueForLoad(List<T> value) {
        return value.stream()
                .map(dataConverter::convertValueForLoad)
                .collect(Collectors.toList());
    }
}
