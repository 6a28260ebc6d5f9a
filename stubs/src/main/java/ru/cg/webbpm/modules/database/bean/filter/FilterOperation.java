/* Stand-in for the platform's FilterOperation enum: comparisons an entity filter can make. */
package ru.cg.webbpm.modules.database.bean.filter;

public enum FilterOperation {
    EQUAL,
    NOT_EQUAL,
    EQUAL_IGNORE_CASE,
    CONTAINS,
    NOT_CONTAINS,
    START_WITH,
    ENDS_WITH,
    GREATER_THAN,
    GREATER_OR_EQUAL,
    LESS_THAN,
    LESS_OR_EQUAL,
    IN,
    NOT_IN,
    IS_NULL,
    IS_NOT_NULL
}
