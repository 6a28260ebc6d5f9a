/* Stand-in for the platform's FiasClient: instead of the FIAS registry server it answers from the
   address data file named by the setting address.data.file (example/addresses.json). The file is a JSON
   array of address objects {"id", "parent", "level", "full", "short", "actual", "okato", "oktmo"}:
   "parent" is the id of the object above, "level" the name of an AddressLevel, "full" and "short" the
   object's name with its full or abbreviated type, "actual" true when absent; okato and oktmo come from
   the nearest object up the tree that has them. FIAS sees the administrative tree only: objects marked
   "hierarchy": "MUNICIPAL" and objects of levels it has no number for are not in it. */
package ru.micord.fias.client.api;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.JsonNode;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import standin.address.AddressDataFile;

@Component
public class FiasClient {

    @Value("${address.data.file:}")
    private String dataFile;

    /** The address object with this id, actual or not, or null when the registry has none. */
    public FiasModel restoreAddress(String fiasId, DisplayType displayType) {
        Map<String, JsonNode> objects = AddressDataFile.read(dataFile);
        JsonNode object = objects.get(fiasId);
        return object == null || level(object) == null ? null : toModel(object, objects, displayType);
    }

    /** Address objects, actual or not, whose address holds every word of the input and of the filter. */
    public Collection<FiasModel> search(String input, QueryContext context) {
        return find(input, context, false);
    }

    /** As search, of the actual address objects only. */
    public Collection<FiasModel> searchActual(String input, QueryContext context) {
        return find(input, context, true);
    }

    /** The houses right below this object, named with the abbreviated type. */
    public Collection<HouseModel> getHouses(String parentFiasId) {
        List<HouseModel> houses = new ArrayList<>();
        for (JsonNode object : AddressDataFile.read(dataFile).values()) {
            if (level(object) == AddressLevel.HOUSE && object.path("parent").asText().equals(parentFiasId)) {
                houses.add(new HouseModel(object.get("id").asText(), object.path("short").asText()));
            }
        }
        return houses;
    }

    private List<FiasModel> find(String input, QueryContext context, boolean actualOnly) {
        Map<String, JsonNode> objects = AddressDataFile.read(dataFile);
        List<String> words = AddressDataFile.words(input);
        words.addAll(AddressDataFile.words(context.getFilter()));
        List<FiasModel> found = new ArrayList<>();
        for (JsonNode object : objects.values()) {
            AddressLevel level = level(object);
            if (level == null || actualOnly && !object.path("actual").asBoolean(true)
                    || context.getMinLevel() != null && level.compareTo(context.getMinLevel()) < 0
                    || context.getMaxLevel() != null && level.compareTo(context.getMaxLevel()) > 0) {
                continue;
            }
            FiasModel model = toModel(object, objects, context.getDisplayType());
            String text = model.getAddress().toLowerCase(Locale.ROOT);
            if (words.stream().allMatch(text::contains)) {
                found.add(model);
                if (found.size() == context.getLimit()) {
                    break;
                }
            }
        }
        return found;
    }

    private static FiasModel toModel(JsonNode object, Map<String, JsonNode> objects, DisplayType displayType) {
        Deque<JsonNode> chain = new ArrayDeque<>();
        for (JsonNode o = object; o != null; o = objects.get(o.path("parent").asText())) {
            chain.addFirst(o);
        }
        String name = displayType == DisplayType.SHORT ? "short" : "full";
        String address = chain.stream().map(o -> o.path(name).asText()).collect(Collectors.joining(", "));
        return new FiasModel(object.get("id").asText(), address, object.path("actual").asBoolean(true),
                AddressDataFile.code(chain, "okato"), AddressDataFile.code(chain, "oktmo"), level(object).getLevel());
    }

    private static AddressLevel level(JsonNode object) {
        if ("MUNICIPAL".equals(object.path("hierarchy").asText())) {
            return null;
        }
        return Arrays.stream(AddressLevel.values()).filter(l -> l.name().equals(object.path("level").asText()))
                .findFirst().orElse(null);
    }
}
