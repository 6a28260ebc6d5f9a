/* Stand-in for the platform's @ReportFormFieldMapping annotation: names the form field a report parameter is taken from (editor metadata only). */
package ru.cg.webbpm.modules.reporting.api.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ReportFormFieldMapping {}
