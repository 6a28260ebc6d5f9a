/*
 * Stand-in for the platform's JndiResource: one <jndiResource name="..." type="class" .../> entry of
 * config/jndi-resources.xml; every other attribute is a property of the object the resource builds.
 */
package ru.cg.webbpm.modules.jndi.beans;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.xml.namespace.QName;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyAttribute;
import jakarta.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class JndiResource {

    @XmlAttribute(required = true)
    private String name;

    @XmlAttribute
    private String type;

    @XmlAnyAttribute
    private Map<QName, String> properties = new LinkedHashMap<>();

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Map<QName, String> getProperties() {
        return properties;
    }
}
