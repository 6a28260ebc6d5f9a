/*
 * Converts any Number to a Double with doubleValue; load repeats the same step, and null stays
 * null.
 */
package component.field.dataconvert;

public class DoubleValueConverter implements DataConverter<Double, Number> {

    @Override
    public Double convertValueForSave(Number value) {
        return value != null ? value.doubleValue() : null;
    }

    @Override
    public Number convertValueForLoad(Double value) {
        return convertValueForSave(value);
    }
}
