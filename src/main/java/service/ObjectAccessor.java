/*
 * Declares lookup of a script property by class and guid, and of child guids.
 */
package service;

import java.util.List;

public interface ObjectAccessor {
    <T> Object getScriptPropertyByType(Class<T> scriptClass, String scriptGuid);
    List<String> getChildGuids(String parentGuid);
}
