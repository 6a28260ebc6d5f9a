/*
 * Converts a value of type R into a result of type T.
 */
package property.grid;

public interface Formatter<T, R> {
    T format(R value);
}
