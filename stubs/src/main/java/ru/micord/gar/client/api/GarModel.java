/* Stand-in for the platform's GarModel: one address object found in the GAR registry. Its fields are
   public so that the model goes to JSON and back through Jackson. */
package ru.micord.gar.client.api;

public class GarModel {

    /** The whole address, from the region down to this object. */
    public String address;
    public boolean actual;
    public String okato;
    public String oktmo;
    /** The GAR number of the object's level. */
    public int level;
    public AddressLevels addressLevels;

    public String getAddress() {
        return address;
    }

    public boolean isActual() {
        return actual;
    }

    public String getOkato() {
        return okato;
    }

    public String getOktmo() {
        return oktmo;
    }

    public int getLevel() {
        return level;
    }

    public AddressLevels getAddressLevels() {
        return addressLevels;
    }
}
