/* Stand-in for the platform's QueryUtils: jOOQ fields for graph columns, and primary-key conditions. */
package ru.cg.webbpm.modules.database.api.utils;

import java.util.ArrayList;
import java.util.List;

import org.jooq.Condition;
import org.jooq.Field;
import org.jooq.Name;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.metadata.Column;

public final class QueryUtils {

    private QueryUtils() {
    }

    /** "entity"."name", typed with the column's Java class when known. */
    public static <T> Field<T> toJooqField(EntityColumn column) {
        return toJooqField(column, SQLDialect.POSTGRES, true);
    }

    /** Qualified: "entity"."name"; not qualified: "name" (for INSERT and UPDATE SET). */
    @SuppressWarnings("unchecked")
    public static <T> Field<T> toJooqField(EntityColumn column, SQLDialect dialect, boolean qualified) {
        Name name = qualified && column.getEntity() != null && !column.getEntity().isEmpty()
                ? DSL.name(column.getEntity(), column.getName())
                : DSL.name(column.getName());
        Class<?> type = column.getType() != null ? column.getType() : Object.class;
        return (Field<T>) DSL.field(name, type);
    }

    /**
     * "alias"."pk_i" = key[i] for the table's primary key columns in key order, typed with the
     * column classes so that a key given as text is converted. The list is mutable.
     */
    public static List<Condition> getConditionsForPrimaryKey(ru.cg.webbpm.modules.database.bean.metadata.Table table,
                                                             String alias, Object[] key) {
        List<Condition> conditions = new ArrayList<>();
        List<Column> primaryKey = table.getPrimaryKey();
        if (primaryKey == null || key == null) {
            return conditions;
        }
        for (int i = 0; i < primaryKey.size() && i < key.length; i++) {
            Column column = primaryKey.get(i);
            @SuppressWarnings("unchecked")
            Field<Object> field = (Field<Object>) DSL.field(DSL.name(alias, column.getName()), column.getType());
            conditions.add(field.eq(key[i]));
        }
        return conditions;
    }
}
