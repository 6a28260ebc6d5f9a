/* Part of the FIAS and GAR client stand-ins: reading and searching the address data file that both
   clients answer from (the setting address.data.file). */
package standin.address;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class AddressDataFile {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private AddressDataFile() {
    }

    /** The code of the nearest object up the chain that has one. */
    public static String code(Deque<JsonNode> chain, String key) {
        for (Iterator<JsonNode> it = chain.descendingIterator(); it.hasNext(); ) {
            JsonNode object = it.next();
            if (object.hasNonNull(key)) {
                return object.get(key).asText();
            }
        }
        return null;
    }

    public static List<String> words(String text) {
        if (text == null) {
            return new ArrayList<>();
        }
        return Arrays.stream(text.toLowerCase(Locale.ROOT).split("[\\s,.]+"))
                .filter(w -> !w.isEmpty()).collect(Collectors.toList());
    }

    /** The objects of the file by id. */
    public static Map<String, JsonNode> read(String dataFile) {
        if (dataFile.isEmpty()) {
            throw new IllegalStateException("No address data file: the setting address.data.file is not set");
        }
        try {
            Map<String, JsonNode> objects = new LinkedHashMap<>();
            for (JsonNode object : MAPPER.readTree(new File(dataFile))) {
                objects.put(object.get("id").asText(), object);
            }
            return objects;
        }
        catch (IOException e) {
            throw new UncheckedIOException("Cannot read the address data file " + dataFile, e);
        }
    }
}
