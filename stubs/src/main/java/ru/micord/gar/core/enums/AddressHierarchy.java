/* Stand-in for the platform's AddressHierarchy: the two trees of the address registry, by administrative
   division and by municipal division. */
package ru.micord.gar.core.enums;

public enum AddressHierarchy {
    ADMINISTRATIVE,
    MUNICIPAL
}
