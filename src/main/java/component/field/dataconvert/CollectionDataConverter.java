/*
 * Converts each element of a collection with a converter chosen per element by its runtime class,
 * and collects the results into a new ArrayList.
 */
package component.field.dataconvert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.stream.Collectors;

public class CollectionDataConverter<T, K> implements DataConverter<Collection<T>, Collection<K>> {

    @Override
    public Collection<T> convertValueForSave(Collection<K> value) {
        // A null collection is treated as empty, so the result is an empty list, never null.
        return Optional.ofNullable(value).orElseGet(Collections::emptyList)
                .stream()
                .map(val -> {
                    // The lookup uses the element's own class, so a mixed list such as [1L, "a"]
                    // uses the Long and String converters. A null element gets the shared
                    // null-value converter.
                    DataConverter<T, K> dataConverter = DataConverterProvider.getDataConverter(val);
                    return dataConverter.convertValueForSave(val);
                })
                .collect(Collectors.toCollection(ArrayList::new));
    }

    @Override
    public Collection<K> convertValueForLoad(Collection<T> value) {
        return Optional.ofNullable(value).orElseGet(Collections::emptyList)
                .stream()
                .map(val -> {
                    DataConverter<T, K> dataConverter = DataConverterProvider.getDataConverter(val);
                    // On load a null element comes back as an empty string from the null-value
                    // converter, while on save it stays null.
                    return dataConverter.convertValueForLoad(val);
                })
                .collect(Collectors.toCollection(ArrayList::new));
    }
}
