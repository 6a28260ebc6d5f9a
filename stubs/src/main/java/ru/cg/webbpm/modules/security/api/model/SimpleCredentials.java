/* Stand-in for the platform's SimpleCredentials: the form-login credentials of a user account (fluent accessors; the password is stored encoded). */
package ru.cg.webbpm.modules.security.api.model;

import java.sql.Timestamp;

public class SimpleCredentials {

    private String userAccountId;
    private String username;
    private String password;
    private Timestamp passwordExpires;
    private Timestamp passwordUpdated;

    public String userAccountId() {
        return userAccountId;
    }

    public SimpleCredentials userAccountId(String userAccountId) {
        this.userAccountId = userAccountId;
        return this;
    }

    public String username() {
        return username;
    }

    public SimpleCredentials username(String username) {
        this.username = username;
        return this;
    }

    /** The encoded password; null when not changed. */
    public String password() {
        return password;
    }

    public SimpleCredentials password(String password) {
        this.password = password;
        return this;
    }

    public Timestamp passwordExpires() {
        return passwordExpires;
    }

    public SimpleCredentials passwordExpires(Timestamp passwordExpires) {
        this.passwordExpires = passwordExpires;
        return this;
    }

    public Timestamp passwordUpdated() {
        return passwordUpdated;
    }

    public SimpleCredentials passwordUpdated(Timestamp passwordUpdated) {
        this.passwordUpdated = passwordUpdated;
        return this;
    }
}
