/* Stand-in for the platform's Role: a named set of authorities given to groups (fluent accessors). */
package ru.cg.webbpm.modules.security.api.model;

import java.sql.Timestamp;

public class Role {

    private String id;
    private String name;
    private Timestamp created;
    private Timestamp updated;

    public String id() {
        return id;
    }

    public Role id(String id) {
        this.id = id;
        return this;
    }

    public String name() {
        return name;
    }

    public Role name(String name) {
        this.name = name;
        return this;
    }

    public Timestamp created() {
        return created;
    }

    public Role created(Timestamp created) {
        this.created = created;
        return this;
    }

    public Timestamp updated() {
        return updated;
    }

    public Role updated(Timestamp updated) {
        this.updated = updated;
        return this;
    }
}
