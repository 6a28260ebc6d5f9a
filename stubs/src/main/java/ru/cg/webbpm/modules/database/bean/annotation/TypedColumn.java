/* Stand-in for the platform's TypedColumn annotation: the column kinds a column field accepts (editor metadata). */
package ru.cg.webbpm.modules.database.bean.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TypedColumn {

    EntityColumnType[] colTypes();
}
