/*
 * Two-way value mapping: convertValueForSave turns a K into a T, and convertValueForLoad maps it
 * back.
 */
package component.field;

public interface Converter<T, K> {

    T convertValueForSave(K value);

    K convertValueForLoad(T value);
}
