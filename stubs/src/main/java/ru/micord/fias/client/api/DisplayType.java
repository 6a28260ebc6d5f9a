/* Stand-in for the platform's FIAS DisplayType: addresses with full type names or abbreviated ones. */
package ru.micord.fias.client.api;

public enum DisplayType {
    SHORT,
    FULL
}
