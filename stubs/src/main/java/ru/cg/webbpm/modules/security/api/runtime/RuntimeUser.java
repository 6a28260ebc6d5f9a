/* Stand-in for the platform's RuntimeUser: the logged-in user as read from the security store at the call
   (no account id, names or links when the user of the settings is not in the store). */
package ru.cg.webbpm.modules.security.api.runtime;

import java.util.Collection;

public class RuntimeUser {

    private final String userAccountId;
    private final String lastName;
    private final String firstName;
    private final String middleName;
    private final String orgUnitName;
    private final String orgUnitCode;
    private final Collection<String> groups;
    private final Collection<String> roles;
    private final Collection<String> authorities;

    public RuntimeUser(String userAccountId, String lastName, String firstName, String middleName,
            String orgUnitName, String orgUnitCode, Collection<String> groups, Collection<String> roles,
            Collection<String> authorities) {
        this.userAccountId = userAccountId;
        this.lastName = lastName;
        this.firstName = firstName;
        this.middleName = middleName;
        this.orgUnitName = orgUnitName;
        this.orgUnitCode = orgUnitCode;
        this.groups = groups;
        this.roles = roles;
        this.authorities = authorities;
    }

    public String userAccountId() {
        return userAccountId;
    }

    public String lastName() {
        return lastName;
    }

    public String firstName() {
        return firstName;
    }

    public String middleName() {
        return middleName;
    }

    public String orgUnitName() {
        return orgUnitName;
    }

    public String orgUnitCode() {
        return orgUnitCode;
    }

    /** Names of the user's groups. */
    public Collection<String> groups() {
        return groups;
    }

    /** Names of the roles of the user's groups. */
    public Collection<String> roles() {
        return roles;
    }

    /** Names of the authorities bound to those roles (what the host grants for @Secured). */
    public Collection<String> authorities() {
        return authorities;
    }
}
