/* Stand-in for the platform's QueryTable: a table as used in a query, with its alias. */
package ru.cg.webbpm.modules.database.bean;

import java.util.Objects;

public class QueryTable extends Table {

    private final String alias;

    public QueryTable(String schemaName, String name, String alias) {
        super(schemaName, name);
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(alias, ((QueryTable) o).alias);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), alias);
    }
}
