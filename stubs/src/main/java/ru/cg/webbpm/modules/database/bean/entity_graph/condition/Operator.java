/* Stand-in for the platform's Operator enum: how the members of a filter or condition group are joined. */
package ru.cg.webbpm.modules.database.bean.entity_graph.condition;

public enum Operator {
    AND,
    OR
}
