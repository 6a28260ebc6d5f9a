/* Stand-in for the platform's @JndiAutowired annotation: marks a field filled from a resource of config/jndi-resources.xml (see JndiAutowiredFieldsFiller). */
package ru.cg.webbpm.modules.jndi.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JndiAutowired {}
