/* Stand-in for the platform's AccessLevel: a level of access a group is given (higher level, more access). */
package ru.cg.webbpm.modules.security.api.model;

public class AccessLevel {

    private final String id;
    private final Integer level;
    private final String description;

    public AccessLevel(String id, Integer level, String description) {
        this.id = id;
        this.level = level;
        this.description = description;
    }

    public String id() {
        return id;
    }

    public Integer level() {
        return level;
    }

    public String description() {
        return description;
    }
}
