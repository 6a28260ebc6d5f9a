/* Stand-in for the platform's @Model annotation: marks a type exchanged with the client (metadata only). */
package ru.cg.webbpm.modules.webkit.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Model {}
