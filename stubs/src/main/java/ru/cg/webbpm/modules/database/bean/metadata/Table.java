/* Stand-in for the platform's metadata table: columns, primary key and unique keys of a table, read from the database catalog. */
package ru.cg.webbpm.modules.database.bean.metadata;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public class Table {

    private final String schemaName;
    private final String name;
    private final List<Column> columns;
    private final List<Column> primaryKey;
    private final Set<Set<String>> uniqueKeys;

    public Table(String schemaName, String name, List<Column> columns, List<Column> primaryKey,
                 Set<Set<String>> uniqueKeys) {
        this.schemaName = schemaName;
        this.name = name;
        this.columns = columns;
        this.primaryKey = primaryKey;
        this.uniqueKeys = uniqueKeys;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getName() {
        return name;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public Optional<Column> getColumn(String columnName) {
        return columns.stream().filter(c -> c.getName().equals(columnName)).findFirst();
    }

    /** The primary key columns in key order; null when the table has no primary key. */
    public List<Column> getPrimaryKey() {
        return primaryKey;
    }

    /** Column-name sets of the primary key and of every unique constraint or unique index. */
    public Set<Set<String>> getUniqueKeys() {
        return uniqueKeys;
    }
}
