/*
 * Converts any Number to a Short with shortValue, so 40000 saves as -25536; load repeats it, and
 * null stays null.
 */
package component.field.dataconvert;

public class ShortValueConverter implements DataConverter<Short, Number> {

    @Override
    public Short convertValueForSave(Number value) {
        return value != null ? value.shortValue() : null;
    }

    @Override
    public Number convertValueForLoad(Short shortValue) {
        return convertValueForSave(shortValue);
    }
}
