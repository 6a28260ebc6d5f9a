/* Stand-in for the platform's RoleAuthority: the binding of a role to an authority, with its own id. */
package ru.cg.webbpm.modules.security.api.model;

public class RoleAuthority {

    private final String id;
    private final Role role;

    public RoleAuthority(String id, Role role) {
        this.id = id;
        this.role = role;
    }

    public String id() {
        return id;
    }

    public Role role() {
        return role;
    }
}
