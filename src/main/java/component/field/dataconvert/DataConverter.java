/*
 * Converter subtype, adding no methods, that every converter in this package implements.
 */
package component.field.dataconvert;

import component.field.Converter;

public interface DataConverter<T, K> extends Converter<T, K> {
}
