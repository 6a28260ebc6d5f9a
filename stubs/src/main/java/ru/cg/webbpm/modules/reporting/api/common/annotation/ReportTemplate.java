/* Stand-in for the platform's @ReportTemplate annotation: names a report template (editor metadata only). */
package ru.cg.webbpm.modules.reporting.api.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ReportTemplate {}
