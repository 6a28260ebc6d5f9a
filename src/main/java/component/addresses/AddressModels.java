/*
 * Model that pairs an array of address models with an int limit; both are public fields with
 * getters and setters, and nothing here checks the array's length against the limit.
 */
package component.addresses;

import ru.cg.webbpm.modules.webkit.annotations.Model;

@Model
public class AddressModels {

    public int limit;

    public AddressModel[] addressModels;

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public AddressModel[] getAddressModels() {
        return addressModels;
    }

    public void setAddressModels(AddressModel[] addressModels) {
        this.addressModels = addressModels;
    }
}
