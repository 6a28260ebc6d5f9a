/*
 * Passes any Number through unchanged in both directions; load delegates to save, which returns
 * its argument.
 */
package component.field.dataconvert;

public class NumberValueConverter implements DataConverter<Number, Number> {

    @Override
    public Number convertValueForSave(Number value) {
        return value;
    }

    @Override
    public Number convertValueForLoad(Number value) {
        return convertValueForSave(value);
    }
}
