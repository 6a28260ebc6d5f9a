/* Stand-in for the platform's User: a user account of the security store (fluent accessors). */
package ru.cg.webbpm.modules.security.api.model;

import java.sql.Timestamp;

public class User {

    private String id;
    private String username;
    private String lastName;
    private String firstName;
    private String middleName;
    private String email;
    private String phone;
    private Timestamp created;
    private Timestamp updated;
    private Boolean locked;
    private Boolean emailConfirmed;
    private OrgUnit orgUnit;

    public String id() {
        return id;
    }

    public User id(String id) {
        this.id = id;
        return this;
    }

    public String username() {
        return username;
    }

    public User username(String username) {
        this.username = username;
        return this;
    }

    public String lastName() {
        return lastName;
    }

    public User lastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public String firstName() {
        return firstName;
    }

    public User firstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String middleName() {
        return middleName;
    }

    public User middleName(String middleName) {
        this.middleName = middleName;
        return this;
    }

    public String email() {
        return email;
    }

    public User email(String email) {
        this.email = email;
        return this;
    }

    public String phone() {
        return phone;
    }

    public User phone(String phone) {
        this.phone = phone;
        return this;
    }

    public Timestamp created() {
        return created;
    }

    public User created(Timestamp created) {
        this.created = created;
        return this;
    }

    public Timestamp updated() {
        return updated;
    }

    public User updated(Timestamp updated) {
        this.updated = updated;
        return this;
    }

    /** Null when not set: an update then keeps the stored value. */
    public Boolean locked() {
        return locked;
    }

    public User locked(Boolean locked) {
        this.locked = locked;
        return this;
    }

    public Boolean emailConfirmed() {
        return emailConfirmed;
    }

    public User emailConfirmed(Boolean emailConfirmed) {
        this.emailConfirmed = emailConfirmed;
        return this;
    }

    public OrgUnit orgUnit() {
        return orgUnit;
    }

    public User orgUnit(OrgUnit orgUnit) {
        this.orgUnit = orgUnit;
        return this;
    }
}
