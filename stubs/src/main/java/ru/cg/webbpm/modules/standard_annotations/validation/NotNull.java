/* Stand-in for the platform's @NotNull annotation: editor validation metadata only. */
package ru.cg.webbpm.modules.standard_annotations.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface NotNull {
    String predicate() default "";
}
