package component.field.dataconvert;

import java.util.Base64;

/**
 * Binary content stored as bytes and carried by the client as Base64 text; null stays null.
 */
public class ByteaValueConverter implements DataConverter<byte[], String> {

    @Override
    public byte[] convertValueForSave(String value) {
        // Text that is not valid Base64 makes decode throw IllegalArgumentException.
        return value != null ? Base64.getDecoder().decode(value) : null;
    }

    @Override
    public String convertValueForLoad(byte[] value) {
        // Uses the basic Base64 alphabet, with no line breaks.
        return value != null ? Base64.getEncoder().encodeToString(value) : null;
    }
}
