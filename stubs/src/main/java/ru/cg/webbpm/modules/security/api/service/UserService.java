/* Stand-in for the platform's UserService: user accounts and their group links in the security store's tables. */
package ru.cg.webbpm.modules.security.api.service;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.jooq.impl.DSL;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.security.api.enums.UserSourceType;
import ru.cg.webbpm.modules.security.api.model.Group;
import ru.cg.webbpm.modules.security.api.model.User;
import ru.cg.webbpm.modules.security.api.model.UserGroup;
import ru.cg.webbpm.modules.security.api.runtime.RuntimeUser;
import ru.cg.webbpm.modules.security.api.runtime.SecurityContext;
import ru.cg.webbpm.modules.security.impl.SecurityStore;

import static ru.cg.webbpm.modules.security.impl.SecurityStore.column;
import static ru.cg.webbpm.modules.security.impl.SecurityStore.field;
import static ru.cg.webbpm.modules.security.impl.SecurityStore.table;

@Service
public class UserService {

    @Autowired
    private SecurityStore store;
    @Autowired
    private SecurityContext securityContext;
    @Autowired
    private Environment environment;

    /** Null when there is no such user. */
    public User get(String id) {
        return store.selectUsers().where(field("user", "id").eq(id)).fetchOptional().map(SecurityStore::user)
                .orElse(null);
    }

    public List<User> get(LoadOptions options) {
        return store.load(store.selectUsers(), DSL.noCondition(), options, field("user", "username")).stream()
                .map(SecurityStore::user).collect(Collectors.toList());
    }

    /** Stores a new local user and sets its id on the argument. */
    public void create(User user) {
        user.id(store.dsl().insertInto(table("sec_user"))
                .set(column("username"), user.username())
                .set(column("last_name"), user.lastName())
                .set(column("first_name"), user.firstName())
                .set(column("middle_name"), user.middleName())
                .set(column("email"), user.email())
                .set(column("phone"), user.phone())
                .set(column("locked"), Boolean.TRUE.equals(user.locked()))
                .set(column("email_confirmed"), Boolean.TRUE.equals(user.emailConfirmed()))
                .set(column("org_unit_id"), user.orgUnit() == null ? null : user.orgUnit().id())
                .returningResult(column("id")).fetchOne(0, String.class));
    }

    /** The username stays; a null locked or emailConfirmed keeps the stored value. */
    public void update(User user) {
        store.dsl().update(table("sec_user"))
                .set(column("last_name"), user.lastName())
                .set(column("first_name"), user.firstName())
                .set(column("middle_name"), user.middleName())
                .set(column("email"), user.email())
                .set(column("phone"), user.phone())
                .set(DSL.field(DSL.name("locked"), Boolean.class),
                        DSL.coalesce(DSL.val(user.locked(), Boolean.class), DSL.field(DSL.name("locked"), Boolean.class)))
                .set(DSL.field(DSL.name("email_confirmed"), Boolean.class),
                        DSL.coalesce(DSL.val(user.emailConfirmed(), Boolean.class),
                                DSL.field(DSL.name("email_confirmed"), Boolean.class)))
                .set(column("org_unit_id"), user.orgUnit() == null ? null : user.orgUnit().id())
                .set(column("updated"), new Timestamp(System.currentTimeMillis()))
                .where(column("id").eq(user.id())).execute();
    }

    public void delete(Collection<String> ids) {
        store.dsl().deleteFrom(table("sec_user")).where(column("id").in(ids)).execute();
    }

    /**
     * True for the user of the settings when not in the store, and for a user holding one of the roles
     * named in the setting security.super-admin-roles (comma-separated).
     */
    public boolean isCurrentUserSuperAdmin() {
        RuntimeUser user = securityContext.getCurrentUser();
        List<String> superAdminRoles = Arrays.asList(environment.getProperty("security.super-admin-roles", "").split(","));
        return user != null && (user.userAccountId() == null || user.roles().stream().anyMatch(superAdminRoles::contains));
    }

    public List<Group> getGroups(String userId, LoadOptions options) {
        return getUserGroupLinks(userId, options).stream().map(UserGroup::group).collect(Collectors.toList());
    }

    public List<UserGroup> getUserGroupLinks(String userId, LoadOptions options) {
        return store.load(store.selectGroups(field("link", "created")).join(table("sec_user_group", "link"))
                        .on(field("link", "group_id").eq(field("group", "id"))),
                field("link", "user_id").eq(userId), options, field("group", "name")).stream()
                .map(r -> new UserGroup(SecurityStore.group(r), SecurityStore.get(r, "link", "created", Timestamp.class)))
                .collect(Collectors.toList());
    }

    public void updateGroups(String userId, Collection<String> added, Collection<String> removed) {
        for (String groupId : added) {
            store.dsl().insertInto(table("sec_user_group")).set(column("user_id"), userId)
                    .set(column("group_id"), groupId).execute();
        }
        store.dsl().deleteFrom(table("sec_user_group")).where(column("user_id").eq(userId))
                .and(column("group_id").in(removed)).execute();
    }

    public UserSourceType getUserSourceByUserId(String id) {
        return UserSourceType.valueOf(store.dsl().select(column("source")).from(table("sec_user"))
                .where(column("id").eq(id)).fetchOne(0, String.class));
    }
}
