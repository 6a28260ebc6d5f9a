/* Stand-in for the platform's OrgUnit: a unit of the organisation tree (fluent accessors). */
package ru.cg.webbpm.modules.security.api.model;

public class OrgUnit {

    private String id;
    private String name;
    private String code;
    private String parentId;
    private Boolean removed;

    public String id() {
        return id;
    }

    public OrgUnit id(String id) {
        this.id = id;
        return this;
    }

    public String name() {
        return name;
    }

    public OrgUnit name(String name) {
        this.name = name;
        return this;
    }

    public String code() {
        return code;
    }

    public OrgUnit code(String code) {
        this.code = code;
        return this;
    }

    public String parentId() {
        return parentId;
    }

    public OrgUnit parentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public Boolean removed() {
        return removed;
    }

    public OrgUnit removed(Boolean removed) {
        this.removed = removed;
        return this;
    }
}
