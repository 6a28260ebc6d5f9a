/* Stand-in for the platform's SecurityContext: the current user is the one the setting user.login names,
   read from the security store's tables on each call. */
package ru.cg.webbpm.modules.security.api.runtime;

import java.util.List;

import org.jooq.Record;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

import ru.cg.webbpm.modules.security.impl.SecurityStore;

import static ru.cg.webbpm.modules.security.impl.SecurityStore.field;
import static ru.cg.webbpm.modules.security.impl.SecurityStore.get;
import static ru.cg.webbpm.modules.security.impl.SecurityStore.table;

@Component
public class SecurityContext {

    @Autowired
    private Environment environment;
    @Autowired
    private SecurityStore store;

    public String getCurrentUsername() {
        return environment.getProperty("user.login");
    }

    /** Null when the settings name no user. */
    public RuntimeUser getCurrentUser() {
        String username = getCurrentUsername();
        if (username == null) {
            return null;
        }
        Record user = store.selectUsers().where(field("user", "username").eq(username)).fetchOne();
        if (user == null) {
            return new RuntimeUser(null, null, null, null, null, null, List.of(), List.of(), List.of());
        }
        String id = get(user, "user", "id", String.class);
        List<String> groups = store.dsl().selectDistinct(field("group", "name")).from(table("sec_group", "group"))
                .join(table("sec_user_group", "ug")).on(field("ug", "group_id").eq(field("group", "id")))
                .where(field("ug", "user_id").eq(id)).orderBy(field("group", "name")).fetch(0, String.class);
        List<String> roles = store.dsl().selectDistinct(field("role", "name")).from(table("sec_role", "role"))
                .join(table("sec_group_role", "gr")).on(field("gr", "role_id").eq(field("role", "id")))
                .join(table("sec_user_group", "ug")).on(field("ug", "group_id").eq(field("gr", "group_id")))
                .where(field("ug", "user_id").eq(id)).orderBy(field("role", "name")).fetch(0, String.class);
        List<String> authorities = store.dsl().selectDistinct(field("a", "name")).from(table("sec_authority", "a"))
                .join(table("sec_role_authority", "ra")).on(field("ra", "authority_id").eq(field("a", "id")))
                .join(table("sec_group_role", "gr")).on(field("gr", "role_id").eq(field("ra", "role_id")))
                .join(table("sec_user_group", "ug")).on(field("ug", "group_id").eq(field("gr", "group_id")))
                .where(field("ug", "user_id").eq(id)).fetch(0, String.class);
        return new RuntimeUser(id, get(user, "user", "last_name", String.class),
                get(user, "user", "first_name", String.class), get(user, "user", "middle_name", String.class),
                get(user, "orgUnit", "name", String.class), get(user, "orgUnit", "code", String.class),
                groups, roles, authorities);
    }

    /** Null when the current user is not in the store. */
    public String getCurrentUserAccountId() {
        RuntimeUser user = getCurrentUser();
        return user == null ? null : user.userAccountId();
    }
}
