/*
 * Formats an address id as its label. Null input gives null; other input passes the base class
 * check, is looked up with loadHistoricalAddress, and an id with no address yields the not-found
 * message.
 */
package component.addresses.fias;

import component.addresses.AddressModel;
import component.addresses.BaseAddressFormatter;

public class FiasActualAddressFormatter extends BaseAddressFormatter {

    @Override
    public String format(Object object) {
        if (object == null) {
            return null;
        }

        checkPreconditionsOfThrowSomethingHorrible(object);

        if (object instanceof String) {
            String addressId = (String) object;
            AddressModel fiasAddressBean = addressService.loadHistoricalAddress(addressId);
            return extractAddressString(fiasAddressBean, addressId);
        }
        return null;
    }
}
