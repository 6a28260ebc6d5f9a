/*
 * Deletes role-authority links by id through the role service. Only callers holding the
 * authority-role unbind authority may do this.
 */
package ru.cg.webbpm.user_management.custom;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;

import ru.cg.webbpm.modules.security.api.service.RoleService;

import service.button.DeleteButtonService;

public class AuthorityRoleDeleteButtonService implements DeleteButtonService<String> {

    @Autowired
    private RoleService roleService;

    @Override
    @Secured("USER_MANAGEMENT.AUTHORITY.BOUND_ROLE.UNBIND")
    public void delete(Collection<String> roleAuthorityIds) {
        roleService.deleteRoleAuthorities(roleAuthorityIds);
    }

}
