/* Stand-in for the platform's EntityColumnType enum: kinds of column a field may bind to. */
package ru.cg.webbpm.modules.database.bean.entity_graph;

public enum EntityColumnType {
    STRING,
    ENUM,
    NUMERIC,
    DATETIME,
    BOOLEAN,
    BINARY
}
