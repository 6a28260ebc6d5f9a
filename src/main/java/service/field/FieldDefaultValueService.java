/*
 * Declares a single method that produces a field's initial value of type T.
 */
package service.field;

public interface FieldDefaultValueService<T> {
  
  T loadDefaultValue();

}
