/* Stand-in for the platform's FIAS HouseModel: a house below a street or settlement. */
package ru.micord.fias.client.api;

public class HouseModel {

    private final String houseId;
    private final String houseName;

    public HouseModel(String houseId, String houseName) {
        this.houseId = houseId;
        this.houseName = houseName;
    }

    public String getHouseId() {
        return houseId;
    }

    public String getHouseName() {
        return houseName;
    }
}
