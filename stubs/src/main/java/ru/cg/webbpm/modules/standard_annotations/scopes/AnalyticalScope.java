/* Stand-in for the platform's @AnalyticalScope annotation: editor metadata only. */
package ru.cg.webbpm.modules.standard_annotations.scopes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface AnalyticalScope {
    Class<?>[] value();
}
