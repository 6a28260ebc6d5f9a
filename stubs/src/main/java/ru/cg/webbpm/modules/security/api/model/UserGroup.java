/* Stand-in for the platform's UserGroup: a user's membership of a group, with the time of the link. */
package ru.cg.webbpm.modules.security.api.model;

import java.sql.Timestamp;

public class UserGroup {

    private final Group group;
    private final Timestamp created;

    public UserGroup(Group group, Timestamp created) {
        this.group = group;
        this.created = created;
    }

    public Group group() {
        return group;
    }

    public Timestamp created() {
        return created;
    }
}
