/* Stand-in for the platform's metadata column: a column name and the Java class of its values, read from the database catalog. */
package ru.cg.webbpm.modules.database.bean.metadata;

public class Column {

    private final String name;
    private final Class<?> type;

    public Column(String name, Class<?> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Class<?> getType() {
        return type;
    }
}
