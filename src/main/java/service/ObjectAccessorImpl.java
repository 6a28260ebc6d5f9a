/*
 * Implements ObjectAccessor; both methods return null for every argument, giving callers no
 * property and no list.
 */
package service;

import java.util.List;

public class ObjectAccessorImpl implements ObjectAccessor {
    public <T> Object getScriptPropertyByType(Class<T> scriptClass, String scriptGuid) {
        return null;
    }

    public List<String> getChildGuids(String parentGuid) {
        return null;
    }
}
