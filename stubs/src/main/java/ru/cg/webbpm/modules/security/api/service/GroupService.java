/* Stand-in for the platform's GroupService: groups and their role links in the security store's tables. */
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
import ru.cg.webbpm.modules.security.api.model.GroupRole;
import ru.cg.webbpm.modules.security.api.model.Role;
import ru.cg.webbpm.modules.security.impl.SecurityStore;

import static ru.cg.webbpm.modules.security.impl.SecurityStore.column;
import static ru.cg.webbpm.modules.security.impl.SecurityStore.field;
import static ru.cg.webbpm.modules.security.impl.SecurityStore.table;

@Service
public class GroupService {

    @Autowired
    private SecurityStore store;

    public List<Group> get(LoadOptions options) {
        return store.load(store.selectGroups(), DSL.noCondition(), options, field("group", "name")).stream()
                .map(SecurityStore::group).collect(Collectors.toList());
    }

    /** Null when there is no such group. */
    public Group get(String id) {
        return store.selectGroups().where(field("group", "id").eq(id)).fetchOptional().map(SecurityStore::group)
                .orElse(null);
    }

    public Collection<Group> get(List<String> ids) {
        return store.selectGroups().where(field("group", "id").in(ids)).orderBy(field("group", "name")).fetch()
                .map(SecurityStore::group);
    }

    /** Returns the new group's id. */
    public String create(Group group) {
        return store.dsl().insertInto(table("sec_group")).set(column("name"), group.name())
                .set(column("access_level_id"), group.accessLevel() == null ? null : group.accessLevel().id())
                .returningResult(column("id")).fetchOne(0, String.class);
    }

    public void update(Group group) {
        store.dsl().update(table("sec_group")).set(column("name"), group.name())
                .set(column("access_level_id"), group.accessLevel() == null ? null : group.accessLevel().id())
                .set(column("updated"), new Timestamp(System.currentTimeMillis()))
                .where(column("id").eq(group.id())).execute();
    }

    public void delete(Collection<String> ids) {
        store.dsl().deleteFrom(table("sec_group")).where(column("id").in(ids)).execute();
    }

    public List<Role> getRoles(String groupId, LoadOptions options) {
        return getGroupRoleLinks(groupId, options).stream().map(GroupRole::role).collect(Collectors.toList());
    }

    public List<GroupRole> getGroupRoleLinks(String groupId, LoadOptions options) {
        return store.load(store.selectRoles(field("link", "created")).join(table("sec_group_role", "link"))
                        .on(field("link", "role_id").eq(field("role", "id"))),
                field("link", "group_id").eq(groupId), options, field("role", "name")).stream()
                .map(r -> new GroupRole(SecurityStore.role(r), SecurityStore.get(r, "link", "created", Timestamp.class)))
                .collect(Collectors.toList());
    }

    public void updateRoles(String groupId, Collection<String> added, Collection<String> removed) {
        for (String roleId : added) {
            store.dsl().insertInto(table("sec_group_role")).set(column("group_id"), groupId)
                    .set(column("role_id"), roleId).execute();
        }
        store.dsl().deleteFrom(table("sec_group_role")).where(column("group_id").eq(groupId))
                .and(column("role_id").in(removed)).execute();
    }
}
