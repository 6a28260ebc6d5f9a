/*
 * Converts any Number to an Integer with intValue, so 3.9 saves as 3; load repeats the same step,
 * and null stays null.
 */
package component.field.dataconvert;

public class IntegerValueConverter implements DataConverter<Integer, Number> {
    @Override
    public Integer convertValueForSave(Number value) {
        return value != null? value.intValue() : null;
    }

    @Override
    public Number convertValueForLoad(Integer value) {
        return convertValueForSave(value);
    }
}
