/*
 * Passes Boolean values through unchanged in both directions; load delegates to save, and null
 * stays null.
 */
package component.field.dataconvert;

public class BooleanValueConverter implements DataConverter<Boolean, Boolean> {

    @Override
    public Boolean convertValueForSave(Boolean value) {
        return value;
    }

    @Override
    public Boolean convertValueForLoad(Boolean value) {
        return convertValueForSave(value);
    }
}
