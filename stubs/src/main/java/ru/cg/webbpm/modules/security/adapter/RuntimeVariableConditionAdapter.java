/* Stand-in for the platform's RuntimeVariableConditionAdapter: gives a configured SQL parameter of type
   SYSTEM_PROPERTY its value, a property of the current user named as RuntimeUser names it (userAccountId,
   username, lastName, firstName, middleName, orgUnitName, orgUnitCode, groups, roles). */
package ru.cg.webbpm.modules.security.adapter;

import ru.cg.webbpm.modules.security.api.runtime.RuntimeUser;
import ru.cg.webbpm.modules.security.api.runtime.SecurityContext;

public class RuntimeVariableConditionAdapter {

    private final SecurityContext securityContext;

    public RuntimeVariableConditionAdapter(SecurityContext securityContext) {
        this.securityContext = securityContext;
    }

    public Object adapt(String name) {
        if ("username".equals(name)) {
            return securityContext.getCurrentUsername();
        }
        RuntimeUser user = securityContext.getCurrentUser();
        if (user == null) {
            return null;
        }
        switch (name) {
            case "userAccountId":
                return user.userAccountId();
            case "lastName":
                return user.lastName();
            case "firstName":
                return user.firstName();
            case "middleName":
                return user.middleName();
            case "orgUnitName":
                return user.orgUnitName();
            case "orgUnitCode":
                return user.orgUnitCode();
            case "groups":
                return user.groups();
            case "roles":
                return user.roles();
            default:
                throw new IllegalArgumentException("Unknown property of the current user: " + name);
        }
    }
}
