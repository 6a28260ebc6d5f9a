/* Stand-in for the platform's Table bean: a table named by schema and name (e.g. the target of a delete button). */
package ru.cg.webbpm.modules.database.bean;

import java.util.Objects;

public class Table {

    private String schemaName;
    private String name;

    public Table() {
    }

    public Table(String schemaName, String name) {
        this.schemaName = schemaName;
        this.name = name;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Table that = (Table) o;
        return Objects.equals(schemaName, that.schemaName) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(schemaName, name);
    }
}
