/* Stand-in for the platform's DaoProviderReference annotation: marks a field that refers to a DAO provider (editor metadata). */
package ru.cg.webbpm.modules.database.bean.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DaoProviderReference {
}
