/*
 * Parses text into a number for saving and prints a number back as text on load.
 */
package component.field.dataconvert;

public class NumberStringValueConverter implements DataConverter<Number, String> {
    @Override
    public Number convertValueForSave(String value) {
        // Empty text saves as null. Every parsed value is a Double, so "5" saves as 5.0, and
        // malformed text throws NumberFormatException.
        return value != null && !value.isEmpty() ? Double.valueOf(value) : null;
    }

    @Override
    public String convertValueForLoad(Number value) {
        return value != null ? value.toString() : null;
    }
}
