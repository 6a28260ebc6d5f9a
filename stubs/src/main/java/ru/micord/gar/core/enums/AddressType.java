/* Stand-in for the platform's AddressType: search every address (historical) or only the actual ones. */
package ru.micord.gar.core.enums;

public enum AddressType {
    HISTORICAL,
    ACTUAL
}
