/* Stand-in for the platform's GroupRole: a role given to a group, with the time of the link. */
package ru.cg.webbpm.modules.security.api.model;

import java.sql.Timestamp;

public class GroupRole {

    private final Role role;
    private final Timestamp created;

    public GroupRole(Role role, Timestamp created) {
        this.role = role;
        this.created = created;
    }

    public Role role() {
        return role;
    }

    public Timestamp created() {
        return created;
    }
}
