/*
 * Parses trimmed text into a Boolean for saving and writes the Boolean back as text on load.
 */
package component.field.dataconvert;

public class BooleanStringValueConverter implements DataConverter<Boolean, String> {

    @Override
    public Boolean convertValueForSave(String value) {
        if (value == null)
            return null;
        value = value.trim();
        // Blank text saves as null. Boolean.valueOf yields true only for "true" in any letter
        // case, so " yes " saves as false.
        return !value.isEmpty() ? Boolean.valueOf(value) : null;
    }

    @Override
    public String convertValueForLoad(Boolean value) {
        return value != null? value.toString() : null;
    }
}
