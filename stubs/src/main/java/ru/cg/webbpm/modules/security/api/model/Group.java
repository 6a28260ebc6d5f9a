/* Stand-in for the platform's Group: a group of users, with its access level (fluent accessors). */
package ru.cg.webbpm.modules.security.api.model;

import java.sql.Timestamp;

public class Group {

    private String id;
    private String name;
    private Timestamp created;
    private Timestamp updated;
    private AccessLevel accessLevel;

    public String id() {
        return id;
    }

    public Group id(String id) {
        this.id = id;
        return this;
    }

    public String name() {
        return name;
    }

    public Group name(String name) {
        this.name = name;
        return this;
    }

    public Timestamp created() {
        return created;
    }

    public Group created(Timestamp created) {
        this.created = created;
        return this;
    }

    public Timestamp updated() {
        return updated;
    }

    public Group updated(Timestamp updated) {
        this.updated = updated;
        return this;
    }

    public AccessLevel accessLevel() {
        return accessLevel;
    }

    public Group accessLevel(AccessLevel accessLevel) {
        this.accessLevel = accessLevel;
        return this;
    }
}
