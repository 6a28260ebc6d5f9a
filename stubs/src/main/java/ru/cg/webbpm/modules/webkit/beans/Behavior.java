/* Stand-in for the platform's Behavior: the base of page scripts. The host sets objectContext from the
   page tree, configures the script and then calls start(); the lookups answer from that tree. */
package ru.cg.webbpm.modules.webkit.beans;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class Behavior {

    protected ObjectContext objectContext;

    public void setObjectContext(ObjectContext objectContext) {
        this.objectContext = objectContext;
    }

    protected void start() {
    }

    public String getObjectId() {
        return objectContext == null ? null : objectContext.getId();
    }

    public <T> T getScript(Class<T> type) {
        return objectContext == null ? null : objectContext.getScript(type);
    }

    public <T> T getScriptInObject(String objectGuid, Class<T> type) {
        ObjectContext object = objectContext == null ? null : objectContext.getRoot().find(objectGuid);
        if (object == null) {
            throw new PageObjectNotFoundException(objectGuid);
        }
        return object.getScript(type);
    }

    public <T> Collection<T> getScriptsInChildren(Class<T> type) {
        return objectContext.getScriptsInChildren(type);
    }

    public <T> Set<T> getChildScripts(Class<T> type) {
        Set<T> result = new LinkedHashSet<>();
        for (ObjectContext child : objectContext.getChildrenContext()) {
            T script = child.getScript(type);
            if (script != null) {
                result.add(script);
            }
        }
        return result;
    }

    public <T> T getChildScript(Class<T> type) {
        Set<T> scripts = getChildScripts(type);
        return scripts.isEmpty() ? null : scripts.iterator().next();
    }

    public ObjectContext getParentContext() {
        return objectContext == null ? null : objectContext.getParent();
    }
}
