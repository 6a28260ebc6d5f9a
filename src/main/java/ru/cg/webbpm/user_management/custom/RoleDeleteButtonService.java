/*
 * Deletes the selected roles by id through the role service, for holders of the role delete
 * authority.
 */
package ru.cg.webbpm.user_management.custom;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;

import ru.cg.webbpm.modules.security.api.service.RoleService;

import service.button.DeleteButtonService;

public class RoleDeleteButtonService implements DeleteButtonService<String> {

	@Autowired
	private RoleService roleService;

	@Override
	@Secured("USER_MANAGEMENT.ROLE.DELETE")
	public void delete(Collection<String> roleIds) {
		// The ids are passed to the service unchanged.
		roleService.delete(roleIds);
	}
}
