/* Stand-in for the platform's LocalGraphSource annotation: the graph comes from the DAO held in the named field (editor metadata). */
package ru.cg.webbpm.modules.database.bean.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LocalGraphSource {

    String sourceFieldName();
}
