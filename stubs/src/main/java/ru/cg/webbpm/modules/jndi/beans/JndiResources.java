/* Stand-in for the platform's JndiResources: the root of config/jndi-resources.xml, read with JAXB. */
package ru.cg.webbpm.modules.jndi.beans;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "jndiResources")
@XmlAccessorType(XmlAccessType.FIELD)
public class JndiResources {

    @XmlElement(name = "jndiResource")
    private List<JndiResource> jndiResource = new ArrayList<>();

    public List<JndiResource> getJndiResource() {
        return jndiResource;
    }
}
