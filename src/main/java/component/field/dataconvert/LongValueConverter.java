/*
 * Converts any Number to a Long with longValue, so any fraction is cut; load repeats it, and null
 * stays null.
 */
package component.field.dataconvert;

public class LongValueConverter implements DataConverter<Long, Number> {

    @Override
    public Long convertValueForSave(Number value) {
        return value != null ? value.longValue() : null;
    }

    @Override
    public Number convertValueForLoad(Long value) {
        return convertValueForSave(value);
    }
}
