/* Stand-in for the platform's FiasModel: one address object found in the FIAS registry. */
package ru.micord.fias.client.api;

public class FiasModel {

    private final String fiasId;
    private final String address;
    private final boolean actual;
    private final String okato;
    private final String oktmo;
    private final int level;

    public FiasModel(String fiasId, String address, boolean actual, String okato, String oktmo, int level) {
        this.fiasId = fiasId;
        this.address = address;
        this.actual = actual;
        this.okato = okato;
        this.oktmo = oktmo;
        this.level = level;
    }

    public String getFiasId() {
        return fiasId;
    }

    /** The whole address, from the region down to this object. */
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

    /** The FIAS number of the object's level. */
    public int getLevel() {
        return level;
    }
}
