/* Stand-in for the platform's UserSourceType: where a user account comes from (kept per user in the store). */
package ru.cg.webbpm.modules.security.api.enums;

public enum UserSourceType {
    LOCAL,
    LDAP
}
