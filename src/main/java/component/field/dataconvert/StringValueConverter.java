package component.field.dataconvert;

public class StringValueConverter implements DataConverter<String, String> {

    @Override
    public String convertValueForSave(String value) {
        // Text is returned unchanged except that an empty string becomes null. Load delegates
        // here, so both directions behave the same.
        return value != null && !value.isEmpty() ? value : null;
    }

    @Override
    public String convertValueForLoad(String value) {
        return convertValueForSave(value);
    }
}
