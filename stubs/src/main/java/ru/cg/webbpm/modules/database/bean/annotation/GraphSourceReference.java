/* Stand-in for the platform's GraphSourceReference annotation: a type whose graph is taken from the given source (editor metadata). */
package ru.cg.webbpm.modules.database.bean.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GraphSourceReference {

    Class<?> value();
}
