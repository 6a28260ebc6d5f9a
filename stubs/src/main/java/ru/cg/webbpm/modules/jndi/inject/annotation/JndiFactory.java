/* Stand-in for the platform's JndiFactory: builds an object of the given class from a resource entry's properties. */
package ru.cg.webbpm.modules.jndi.inject.annotation;

import javax.xml.namespace.QName;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.ConfigurablePropertyAccessor;
import org.springframework.beans.PropertyAccessorFactory;

import ru.cg.webbpm.modules.jndi.beans.JndiResource;

public class JndiFactory {

    /** A new instance of type whose fields are set (converted to their types) from the entry's attributes. */
    public static <T> T getResource(JndiResource resource, Class<T> type) {
        T object = BeanUtils.instantiateClass(type);
        ConfigurablePropertyAccessor accessor = PropertyAccessorFactory.forDirectFieldAccess(object);
        for (java.util.Map.Entry<QName, String> property : resource.getProperties().entrySet()) {
            accessor.setPropertyValue(property.getKey().getLocalPart(), property.getValue());
        }
        return object;
    }
}
