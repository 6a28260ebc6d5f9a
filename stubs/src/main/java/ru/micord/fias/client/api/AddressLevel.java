/* Stand-in for the platform's FIAS AddressLevel: the levels of address objects with their FIAS numbers. */
package ru.micord.fias.client.api;

public enum AddressLevel {
    REGION(1),
    DISTRICT(3),
    CITY(4),
    SETTLEMENT(6),
    STREET(7),
    HOUSE(8);

    private final int level;

    AddressLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
