package ru.cg.webbpm.user_management;

import java.util.Collection;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

/**
 * Builds EntityColumn keys so components and services compare columns consistently.
 */
public final class UserManagementUtils {

    public static EntityColumn column(String entity, String column) {
        return new EntityColumn(entity, column);
    }

    /**
     * Refuses a non-empty change when the current user lacks the authority for that kind of change,
     * e.g. binding needs BIND and unbinding needs UNBIND.
     */
    public static void checkAuthorityForChange(Collection<?> changedIds, String authority) {
        if (!changedIds.isEmpty() && !AuthorityUtils.authorityListToSet(
                SecurityContextHolder.getContext().getAuthentication().getAuthorities()).contains(authority)) {
            throw new AccessDeniedException("Access is denied: " + authority);
        }
    }

}
