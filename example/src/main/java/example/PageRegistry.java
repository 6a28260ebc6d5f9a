/*
 * Keeps every page object by guid and loads page files in three passes. The first pass reads all
 * files depth-first, creating objects and instantiating their scripts. The second sets each
 * script's fields, resolving $ref against the now complete map, and initializes it. The third
 * calls start on Behavior scripts. The map outlives load, so a later load adds to it and fails on
 * a guid already present.
 */
package example;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.springframework.util.ReflectionUtils;

import ru.cg.webbpm.modules.webkit.beans.Behavior;
import ru.cg.webbpm.modules.webkit.beans.ObjectContext;
import ru.cg.webbpm.modules.webkit.beans.PageObjectNotFoundException;

/**
 * The page tree: page files are JSON trees of objects ({"guid", "name", "children", "scripts"}), a script
 * being {"class": ..., "fields": {...}}. Every script is built by the {@link ScriptBuilder}, then
 * start() runs on each in page order.
 */
public class PageRegistry {

    /**
     * Insertion order is file order, then depth-first within each file, parents before their
     * children.
     */
    private final Map<String, ObjectContext> objects = new LinkedHashMap<>();

    public ObjectContext getObject(String guid) {
        ObjectContext object = objects.get(guid);
        if (object == null) {
            // ErrorAdvice answers this exception with 404.
            throw new PageObjectNotFoundException(guid);
        }
        return object;
    }

    public void load(ScriptBuilder builder, ObjectMapper mapper, List<File> pageFiles) throws IOException {
        // Each entry holds the object, its script and the script's JSON node, in depth-first page
        // order.
        List<Object[]> pending = new ArrayList<>();
        for (File file : pageFiles) {
            readObject(mapper.readTree(file), null, builder, pending);
        }
        for (Object[] entry : pending) {
            ObjectContext object = (ObjectContext) entry[0];
            Object script = entry[1];
            // References are resolved only after every file is read, so a script may point to an
            // object defined later or in another file. A guid with no script of the wanted type
            // fails the load.
            builder.configure(script, ((JsonNode) entry[2]).get("fields"), ref -> {
                Object target = getObject(ref.guid).getScript(ref.type);
                if (target == null) {
                    throw new IllegalArgumentException("No " + ref.type.getSimpleName() + " on object " + ref.guid);
                }
                return target;
            });
            // initialize may return a different object, which replaces the script at its own
            // position in the object's list.
            int index = object.getScripts().indexOf(script);
            object.getScripts().set(index, builder.initialize(script));
        }
        // start runs only after every script is configured and initialized, so it may use the
        // scripts it references.
        for (Object[] entry : pending) {
            Object script = entry[1];
            // findMethod looks for a no-argument start in the class and its superclasses, whatever
            // its visibility, hence makeAccessible.
            Method start = ReflectionUtils.findMethod(script.getClass(), "start");
            if (script instanceof Behavior && start != null) {
                ReflectionUtils.makeAccessible(start);
                ReflectionUtils.invokeMethod(start, script);
            }
        }
    }

    private void readObject(JsonNode node, ObjectContext parent, ScriptBuilder builder, List<Object[]> pending) {
        // A missing name gives null.
        ObjectContext object = new ObjectContext(node.path("guid").asText(), node.path("name").asText(null), parent);
        // A guid must be unique across all loaded files.
        if (objects.put(object.getId(), object) != null) {
            throw new IllegalArgumentException("Duplicate page object guid " + object.getId());
        }
        for (JsonNode scriptNode : node.path("scripts")) {
            // The script gets constructor autowiring here; its fields stay unset until the second
            // pass.
            Object script = builder.instantiate(scriptNode.get("class").asText());
            if (script instanceof Behavior) {
                ((Behavior) script).setObjectContext(object);
            }
            object.getScripts().add(script);
            pending.add(new Object[] {object, script, scriptNode});
        }
        for (JsonNode child : node.path("children")) {
            readObject(child, object, builder, pending);
        }
    }
}
