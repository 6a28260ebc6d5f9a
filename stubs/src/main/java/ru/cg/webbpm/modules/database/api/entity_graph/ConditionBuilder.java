/* Stand-in for the platform's condition builder: turns condition groups, filter groups and filters into jOOQ conditions. */
package ru.cg.webbpm.modules.database.api.entity_graph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.jooq.Condition;
import org.jooq.Field;
import org.jooq.impl.DSL;
import org.jooq.impl.SQLDataType;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.condition.ConditionGroup;
import ru.cg.webbpm.modules.database.bean.entity_graph.condition.Operator;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilterGroup;
import ru.cg.webbpm.modules.database.bean.filter.FilterOperation;

public class ConditionBuilder {

    private final Function<EntityColumn, Field<Object>> fieldOf;

    /** fieldOf gives the SQL field a filter column is compared through. */
    public ConditionBuilder(Function<EntityColumn, Field<Object>> fieldOf) {
        this.fieldOf = fieldOf;
    }

    /** The group's condition, or null when the group holds nothing. */
    public Condition build(ConditionGroup group) {
        if (group == null || group.getConditions().isEmpty() && group.getGroups().isEmpty()) {
            return null;
        }
        List<Condition> conditions = new ArrayList<>();
        group.getConditions().forEach(filter -> conditions.add(build(filter)));
        group.getGroups().forEach(nested -> {
            Condition condition = build(nested);
            if (condition != null) {
                conditions.add(condition);
            }
        });
        return combine(group.getOperator(), conditions);
    }

    /** Never null: an absent or empty group gives noCondition(). */
    public Condition build(EntityFilterGroup group) {
        if (group == null) {
            return DSL.noCondition();
        }
        List<Condition> conditions = new ArrayList<>();
        group.getEntityFilters().forEach(filter -> conditions.add(build(filter)));
        group.getEntityFilterGroups().forEach(nested -> conditions.add(build(nested)));
        return combine(group.getOperator(), conditions);
    }

    public Condition build(EntityFilter filter) {
        Field<Object> field = fieldOf.apply(filter.getEntityColumn());
        Object value = filter.getValue();
        FilterOperation operation = filter.getFilterOperation();
        switch (operation) {
            case IS_NULL:
                return field.isNull();
            case IS_NOT_NULL:
                return field.isNotNull();
            case IN:
                return field.in(values(value));
            case NOT_IN:
                return field.notIn(values(value));
            default:
                if (isMultiValue(value)) {
                    List<Condition> conditions = new ArrayList<>();
                    values(value).forEach(single -> conditions.add(compare(field, operation, single)));
                    return combine(filter.getMultiValueOperator(), conditions);
                }
                return compare(field, operation, value);
        }
    }

    private static Condition compare(Field<Object> field, FilterOperation operation, Object value) {
        switch (operation) {
            case EQUAL:
                return value == null ? field.isNull() : field.eq(value);
            case NOT_EQUAL:
                return value == null ? field.isNotNull() : field.ne(value);
            case EQUAL_IGNORE_CASE:
                return value == null ? field.isNull() : text(field).equalIgnoreCase(String.valueOf(value));
            case CONTAINS:
                return text(field).containsIgnoreCase(String.valueOf(value));
            case NOT_CONTAINS:
                return text(field).notContainsIgnoreCase(String.valueOf(value));
            case START_WITH:
                return text(field).startsWithIgnoreCase(String.valueOf(value));
            case ENDS_WITH:
                return text(field).endsWithIgnoreCase(String.valueOf(value));
            case GREATER_THAN:
                return field.gt(value);
            case GREATER_OR_EQUAL:
                return field.ge(value);
            case LESS_THAN:
                return field.lt(value);
            case LESS_OR_EQUAL:
                return field.le(value);
            default:
                throw new IllegalArgumentException("Unsupported filter operation " + operation);
        }
    }

    @SuppressWarnings("unchecked")
    private static Field<String> text(Field<Object> field) {
        return (Class<?>) field.getType() == String.class ? (Field<String>) (Field<?>) field : field.cast(SQLDataType.VARCHAR);
    }

    private static boolean isMultiValue(Object value) {
        return value instanceof Collection || value instanceof Object[];
    }

    private static Collection<?> values(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Collections.singletonList(value);
    }

    private static Condition combine(Operator operator, List<Condition> conditions) {
        return operator == Operator.OR ? DSL.or(conditions) : DSL.and(conditions);
    }
}
