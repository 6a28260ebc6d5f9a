/* Stand-in for the platform's GraphSource annotation: names where a column field takes its entity graph from (editor metadata). */
package ru.cg.webbpm.modules.database.bean.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface GraphSource {

    Class<?> value();

    ScanMode scanMode() default ScanMode.SELF;

    enum ScanMode {
        SELF,
        SELF_AND_CLOSEST_ANCESTOR,
        CLOSEST_PROPERTY_CONTEXT
    }
}
