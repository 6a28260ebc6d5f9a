/* Stand-in for the platform's GarClient: instead of the GAR registry server it answers from the address
   data file named by the setting address.data.file (example/addresses.json), the file FiasClient reads:
   a JSON array of address objects {"id", "parent", "munParent", "hierarchy", "level", "full", "short",
   "actual", "okato", "oktmo"}. "parent" is the id of the object above in the administrative tree and
   "munParent", where it differs, in the municipal one; an object marked "hierarchy" belongs to that tree
   only. "level" is the name of a GarAddressLevel, "full" and "short" the object's name with its full or
   abbreviated type, "actual" true when absent; okato and oktmo come from the nearest object up the tree
   that has them. */
package ru.micord.gar.client.api;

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

import ru.micord.gar.core.enums.AddressHierarchy;
import ru.micord.gar.core.enums.AddressType;

import standin.address.AddressDataFile;

@Component
public class GarClient {

    @Value("${address.data.file:}")
    private String dataFile;

    /**
     * Address objects of the hierarchy's tree (administrative when null), only the actual ones for
     * ACTUAL, whose address holds every word of the input and of the filter, within the level range.
     */
    public Collection<GarModel> multiSearch(String input, AddressHierarchy hierarchy, AddressType type,
            QueryContext context) {
        Map<String, JsonNode> objects = AddressDataFile.read(dataFile);
        String tree = hierarchy == null ? AddressHierarchy.ADMINISTRATIVE.name() : hierarchy.name();
        List<String> words = AddressDataFile.words(input);
        words.addAll(AddressDataFile.words(context.getFilter()));
        List<GarModel> found = new ArrayList<>();
        for (JsonNode object : objects.values()) {
            GarAddressLevel level = level(object);
            if (level == null || !object.path("hierarchy").asText(tree).equals(tree)
                    || type == AddressType.ACTUAL && !object.path("actual").asBoolean(true)
                    || context.getMinLevel() != null && level.compareTo(context.getMinLevel()) < 0
                    || context.getMaxLevel() != null && level.compareTo(context.getMaxLevel()) > 0) {
                continue;
            }
            GarModel model = toModel(object, objects, tree, context.getDisplayType());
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

    private static GarModel toModel(JsonNode object, Map<String, JsonNode> objects, String tree,
            DisplayType displayType) {
        String parent = tree.equals(AddressHierarchy.MUNICIPAL.name()) ? "munParent" : "parent";
        Deque<JsonNode> chain = new ArrayDeque<>();
        for (JsonNode o = object; o != null; o = objects.get(o.path(parent).asText(o.path("parent").asText()))) {
            chain.addFirst(o);
        }
        String name = displayType == DisplayType.SHORT ? "short" : "full";
        GarModel model = new GarModel();
        model.addressLevels = new AddressLevels();
        for (JsonNode o : chain) {
            model.addressLevels.put(o.path("level").asText(), o.path(name).asText());
        }
        model.address = chain.stream().map(o -> o.path(name).asText()).collect(Collectors.joining(", "));
        model.actual = object.path("actual").asBoolean(true);
        model.okato = AddressDataFile.code(chain, "okato");
        model.oktmo = AddressDataFile.code(chain, "oktmo");
        model.level = level(object).getLevel();
        return model;
    }

    private static GarAddressLevel level(JsonNode object) {
        return Arrays.stream(GarAddressLevel.values()).filter(l -> l.name().equals(object.path("level").asText()))
                .findFirst().orElse(null);
    }
}
