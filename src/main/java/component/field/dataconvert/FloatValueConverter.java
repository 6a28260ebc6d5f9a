/*
 * Converts any Number to a Float with floatValue, so precision beyond float is lost; load repeats
 * it, and null stays null.
 */
package component.field.dataconvert;

public class FloatValueConverter implements DataConverter<Float, Number> {
    @Override
    public Float convertValueForSave(Number value) {
        return value != null? value.floatValue() : null;
    }

    @Override
    public Number convertValueForLoad(Float value) {
        return convertValueForSave(value);
    }
}
