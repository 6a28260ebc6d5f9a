/* Stand-in for the platform's @Exclude annotation: the field is left out of client transfer and the editor (metadata only). */
package ru.cg.webbpm.modules.webkit.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Exclude {}
