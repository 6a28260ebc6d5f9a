/*
 * Shared base for formatters that turn an address id into display text. A subclass first runs the
 * precondition check, then looks the address up through addressService and passes the result to
 * extractAddressString.
 */
package component.addresses;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;

import property.grid.Formatter;

import service.field.AddressService;

public abstract class BaseAddressFormatter implements Formatter<String, Object> {

    public AddressService addressService;

    @Autowired
    private AddressFormatterMessageBundle messageBundle;

    /**
     * addressService must be assigned before formatting. A uid whose class cannot hold a String,
     * such as an Integer, throws IllegalArgumentException.
     */
    protected void checkPreconditionsOfThrowSomethingHorrible(Object uid) {
        if (addressService == null) {
            throw new IllegalStateException("BaseAddressFormatter.addressService is not initialized");
        }
        if (!uid.getClass().isAssignableFrom(String.class)) {
            throw new IllegalArgumentException("An argument in BaseAddressFormatter.format() must be String type");
        }
    }

    protected String extractAddressString(AddressModel addressModel, String uid) {
        String[] uidParam = {uid};
        if (addressModel != null) {
            return addressModel.getLabel();
        } else {
            // The uid fills the message's first argument, so the text can name the id that was not
            // found; the default JVM locale selects the translation.
            return messageBundle.getMessage("no.address.found", uidParam, Locale.getDefault());
        }
    }
}
