/* Stand-in for the platform's AccessLevelService: the access levels in the security store's tables that the
   current user may give, i.e. those up to the highest level of the user's groups (all of them for the user
   of the settings when not in the store). */
package ru.cg.webbpm.modules.security.api.service;

import java.util.Collection;
import java.util.stream.Collectors;

import org.jooq.Condition;
import org.jooq.impl.DSL;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.security.api.model.AccessLevel;
import ru.cg.webbpm.modules.security.api.runtime.SecurityContext;
import ru.cg.webbpm.modules.security.impl.SecurityStore;

import static ru.cg.webbpm.modules.security.impl.SecurityStore.field;
import static ru.cg.webbpm.modules.security.impl.SecurityStore.table;

@Service
public class AccessLevelService {

    @Autowired
    private SecurityStore store;
    @Autowired
    private SecurityContext securityContext;

    public Collection<AccessLevel> get(LoadOptions options) {
        String userId = securityContext.getCurrentUserAccountId();
        Condition visible = userId == null ? DSL.noCondition() : field("accessLevel", "level").le(
                store.dsl().select(DSL.max(field("own", "level"))).from(table("sec_access_level", "own"))
                        .join(table("sec_group", "g")).on(field("g", "access_level_id").eq(field("own", "id")))
                        .join(table("sec_user_group", "ug")).on(field("ug", "group_id").eq(field("g", "id")))
                        .where(field("ug", "user_id").eq(userId)).asField());
        return store.load(store.selectAccessLevels(), visible, options, field("accessLevel", "level")).stream()
                .map(SecurityStore::accessLevel).collect(Collectors.toList());
    }

    /** Null when there is no such level. */
    public AccessLevel get(String id) {
        return store.selectAccessLevels().where(field("accessLevel", "id").eq(id)).fetchOptional()
                .map(SecurityStore::accessLevel).orElse(null);
    }
}
