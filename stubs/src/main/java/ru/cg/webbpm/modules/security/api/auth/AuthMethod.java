/* Stand-in for the platform's AuthMethod: the ways users may log in. */
package ru.cg.webbpm.modules.security.api.auth;

public enum AuthMethod {
    FORM
}
