/*
 * Formats an aoid as the label of the address that loadHistoricalAddress returns for it. Null
 * input returns null, and an aoid with no address yields the base class's not-found message.
 */
package component.addresses.gar;

import component.addresses.AddressModel;
import component.addresses.BaseAddressFormatter;

public class GarHistoricalAddressFormatter extends BaseAddressFormatter {

    @Override
    public String format(Object object) {
        if (object == null) {
            return null;
        }
        checkPreconditionsOfThrowSomethingHorrible(object);

        if (object instanceof String) {
            String aoid = (String) object;
            return getHistoricalAddressByAoid(aoid);
        }
        return null;
    }

    /**
     * The same aoid drives both the lookup and the not-found message.
     */
    private String getHistoricalAddressByAoid(String aoid) {
        AddressModel addressModel = addressService.loadHistoricalAddress(aoid);
        return extractAddressString(addressModel, aoid);
    }
}
