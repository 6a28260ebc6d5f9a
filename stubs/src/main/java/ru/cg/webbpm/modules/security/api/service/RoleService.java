/* Stand-in for the platform's RoleService: roles and their authority bindings in the security store's tables. */
package ru.cg.webbpm.modules.security.api.service;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.jooq.impl.DSL;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.security.api.model.Group;
import ru.cg.webbpm.modules.security.api.model.Role;
import ru.cg.webbpm.modules.security.impl.SecurityStore;

import static ru.cg.webbpm.modules.security.impl.SecurityStore.column;
import static ru.cg.webbpm.modules.security.impl.SecurityStore.field;
import static ru.cg.webbpm.modules.security.impl.SecurityStore.table;

@Service
public class RoleService {

    @Autowired
    private SecurityStore store;

    public Collection<Role> get(LoadOptions options) {
        return store.load(store.selectRoles(), DSL.noCondition(), options, field("role", "name")).stream()
                .map(SecurityStore::role).collect(Collectors.toList());
    }

    /** Null when there is no such role. */
    public Role get(String id) {
        return store.selectRoles().where(field("role", "id").eq(id)).fetchOptional().map(SecurityStore::role)
                .orElse(null);
    }

    public Collection<Role> get(List<String> ids) {
        return store.selectRoles().where(field("role", "id").in(ids)).orderBy(field("role", "name")).fetch()
                .map(SecurityStore::role);
    }

    /** Returns the new role's id. */
    public String create(Role role) {
        return store.dsl().insertInto(table("sec_role")).set(column("name"), role.name())
                .returningResult(column("id")).fetchOne(0, String.class);
    }

    public void update(Role role) {
        store.dsl().update(table("sec_role")).set(column("name"), role.name())
                .set(column("updated"), new Timestamp(System.currentTimeMillis()))
                .where(column("id").eq(role.id())).execute();
    }

    public void delete(Collection<String> ids) {
        store.dsl().deleteFrom(table("sec_role")).where(column("id").in(ids)).execute();
    }

    /** Deletes bindings of roles to authorities by the bindings' ids. */
    public void deleteRoleAuthorities(Collection<String> bindingIds) {
        store.dsl().deleteFrom(table("sec_role_authority")).where(column("id").in(bindingIds)).execute();
    }

    /** Binds the role to the authority; returns the binding's id. */
    public Object bindAuthority(String roleId, String authorityId) {
        return store.dsl().insertInto(table("sec_role_authority")).set(column("role_id"), roleId)
                .set(column("authority_id"), authorityId).returningResult(column("id")).fetchOne(0, String.class);
    }

    /** The groups that have the role. */
    public Collection<Group> getGroups(String roleId, LoadOptions options) {
        return store.load(store.selectGroups().join(table("sec_group_role", "link"))
                        .on(field("link", "group_id").eq(field("group", "id"))),
                field("link", "role_id").eq(roleId), options, field("group", "name")).stream()
                .map(SecurityStore::group).collect(Collectors.toList());
    }
}
