/* Stand-in for the platform's AggregationFunction enum: the SQL aggregates a column can be reduced with. */
package ru.cg.webbpm.modules.database.bean;

public enum AggregationFunction {
    AVG,
    COUNT,
    MAX,
    MIN,
    SUM
}
