/* Stand-in for the platform's GarAddressLevel: the levels of address objects with their GAR numbers. */
package ru.micord.gar.client.api;

public enum GarAddressLevel {
    REGION(1),
    DISTRICT(2),
    MUNICIPAL_DISTRICT(3),
    MUNICIPAL_SETTLEMENT(4),
    CITY(5),
    SETTLEMENT(6),
    STREET(8),
    HOUSE(10);

    private final int level;

    GarAddressLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
