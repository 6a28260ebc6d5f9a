/* Stand-in for the platform's GAR AddressLevels: the names of an address's objects, from the region
   down, keyed by the name of their level (e.g. "CITY" -> "г Тверь"). */
package ru.micord.gar.client.api;

import java.util.LinkedHashMap;

public class AddressLevels extends LinkedHashMap<String, String> {
}
