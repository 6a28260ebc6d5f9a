/* Stand-in for the platform's GAR DisplayType: addresses with full type names or abbreviated ones. */
package ru.micord.gar.client.api;

public enum DisplayType {
    SHORT,
    FULL
}
