/*
 * Deletes the selected users by id through the user service, for holders of the user delete
 * authority.
 */
package ru.cg.webbpm.user_management.custom;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;

import ru.cg.webbpm.modules.security.api.service.UserService;

import service.button.DeleteButtonService;

public class UserDeleteButtonService implements DeleteButtonService<String> {

	@Autowired
	private UserService userService;

	@Override
	@Secured("USER_MANAGEMENT.USER.DELETE")
	public void delete(Collection<String> userIds) {
		// The ids are passed to the service unchanged.
		userService.delete(userIds);
	}
}
