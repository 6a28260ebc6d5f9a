/*
 * Marker interface: a Converter between the stored type T and the field-side type K, with no
 * members of its own.
 */
package component.field.persist;

import component.field.Converter;

public interface PersistComponent<T, K> extends Converter<T, K> {

}
