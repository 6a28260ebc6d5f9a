/*
 * Stand-in for the platform's JNDI injection: fills every empty @JndiAutowired field of a bean (a
 * singleton, or a page script or process handler the host autowires) with the first resource of
 * config/jndi-resources.xml whose type is the field's type. A value configured on the object (page or
 * process file) wins.
 */
package ru.cg.webbpm.modules.jndi.inject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import org.springframework.beans.PropertyValues;
import org.springframework.beans.factory.config.InstantiationAwareBeanPostProcessor;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

import ru.cg.webbpm.modules.jndi.beans.JndiResource;
import ru.cg.webbpm.modules.jndi.beans.JndiResources;
import ru.cg.webbpm.modules.jndi.inject.annotation.JndiAutowired;
import ru.cg.webbpm.modules.jndi.inject.annotation.JndiFactory;

@Component
public class JndiAutowiredFieldsFiller implements InstantiationAwareBeanPostProcessor {

    static final String SOURCE = "config/jndi-resources.xml";

    private List<JndiResource> resources;

    @Override
    public PropertyValues postProcessProperties(PropertyValues pvs, Object bean, String beanName) {
        ReflectionUtils.doWithFields(bean.getClass(), field -> inject(bean, field),
                field -> field.isAnnotationPresent(JndiAutowired.class));
        return pvs;
    }

    private void inject(Object bean, Field field) {
        ReflectionUtils.makeAccessible(field);
        if (ReflectionUtils.getField(field, bean) != null) {
            return;
        }
        JndiResource resource = resources().stream()
                .filter(r -> field.getType().getName().equals(r.getType()))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(
                        "No resource of type " + field.getType().getName() + " in " + SOURCE));
        ReflectionUtils.setField(field, bean, JndiFactory.getResource(resource, field.getType()));
    }

    private synchronized List<JndiResource> resources() {
        if (resources == null) {
            try (InputStream in = new ClassPathResource(SOURCE).getInputStream()) {
                resources = ((JndiResources) JAXBContext.newInstance(JndiResources.class)
                        .createUnmarshaller().unmarshal(in)).getJndiResource();
            }
            catch (IOException | JAXBException e) {
                throw new IllegalStateException("Cannot read " + SOURCE, e);
            }
        }
        return resources;
    }
}
