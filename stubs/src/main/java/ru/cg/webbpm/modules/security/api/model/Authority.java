/* Stand-in for the platform's Authority: a permission, named by a dotted path such as USER_MANAGEMENT.USER.LIST. */
package ru.cg.webbpm.modules.security.api.model;

public class Authority {

    private final String id;
    private final String name;

    public Authority(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }
}
