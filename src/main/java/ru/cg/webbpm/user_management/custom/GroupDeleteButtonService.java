/*
 * Deletes groups by id through the group service. The call requires the group delete authority.
 */
package ru.cg.webbpm.user_management.custom;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;

import ru.cg.webbpm.modules.security.api.service.GroupService;

import service.button.DeleteButtonService;

public class GroupDeleteButtonService implements DeleteButtonService<String> {

    @Autowired
    private GroupService groupService;

    @Secured("USER_MANAGEMENT.GROUP.DELETE")
    @Override
    public void delete(Collection<String> groupIds) {
        groupService.delete(groupIds);
    }

}
