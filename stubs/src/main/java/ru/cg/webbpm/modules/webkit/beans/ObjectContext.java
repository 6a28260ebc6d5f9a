/* Stand-in for the platform's ObjectContext: one object of the page tree the host loads (guid, name,
   parent, children and the scripts configured on it). */
package ru.cg.webbpm.modules.webkit.beans;

import java.util.ArrayList;
import java.util.List;

public class ObjectContext {

    private final String id;
    private final String name;
    private final ObjectContext parent;
    private final List<ObjectContext> childrenContext = new ArrayList<>();
    private final List<Object> scripts = new ArrayList<>();

    public ObjectContext(String id, String name, ObjectContext parent) {
        this.id = id;
        this.name = name;
        this.parent = parent;
        if (parent != null) {
            parent.childrenContext.add(this);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ObjectContext getParent() {
        return parent;
    }

    public List<ObjectContext> getChildrenContext() {
        return childrenContext;
    }

    public List<Object> getScripts() {
        return scripts;
    }

    public <T> T getScript(Class<T> type) {
        for (Object script : scripts) {
            if (type.isInstance(script)) {
                return type.cast(script);
            }
        }
        return null;
    }

    public <T> List<T> getScriptsInChildren(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (ObjectContext child : childrenContext) {
            for (Object script : child.scripts) {
                if (type.isInstance(script)) {
                    result.add(type.cast(script));
                }
            }
            result.addAll(child.getScriptsInChildren(type));
        }
        return result;
    }

    public ObjectContext getRoot() {
        return parent == null ? this : parent.getRoot();
    }

    public ObjectContext find(String guid) {
        if (guid != null && guid.equals(id)) {
            return this;
        }
        for (ObjectContext child : childrenContext) {
            ObjectContext found = child.find(guid);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
