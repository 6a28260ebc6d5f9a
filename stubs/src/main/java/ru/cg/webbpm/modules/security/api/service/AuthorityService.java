/* Stand-in for the platform's AuthorityService: the authorities in the security store's tables and their role bindings. */
package ru.cg.webbpm.modules.security.api.service;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.jooq.impl.DSL;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.security.api.model.Authority;
import ru.cg.webbpm.modules.security.api.model.RoleAuthority;
import ru.cg.webbpm.modules.security.impl.SecurityStore;

import static ru.cg.webbpm.modules.security.impl.SecurityStore.field;
import static ru.cg.webbpm.modules.security.impl.SecurityStore.table;

@Service
public class AuthorityService {

    @Autowired
    private SecurityStore store;

    public Collection<Authority> get(LoadOptions options) {
        return store.load(store.dsl().select(List.of(field("authority", "id"), field("authority", "name")))
                        .from(table("sec_authority", "authority")), DSL.noCondition(), options,
                field("authority", "name")).stream()
                .map(r -> new Authority(SecurityStore.get(r, "authority", "id", String.class),
                        SecurityStore.get(r, "authority", "name", String.class)))
                .collect(Collectors.toList());
    }

    /** The bindings of roles to the authority. */
    public Collection<RoleAuthority> getRoleAuthorities(String authorityId, LoadOptions options) {
        return store.load(store.selectRoles(field("link", "id")).join(table("sec_role_authority", "link"))
                        .on(field("link", "role_id").eq(field("role", "id"))),
                field("link", "authority_id").eq(authorityId), options, field("role", "name")).stream()
                .map(r -> new RoleAuthority(SecurityStore.get(r, "link", "id", String.class), SecurityStore.role(r)))
                .collect(Collectors.toList());
    }
}
