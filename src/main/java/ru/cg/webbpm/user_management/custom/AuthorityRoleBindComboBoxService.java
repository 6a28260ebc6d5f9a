/*
 * Lists every role from the role service as a combo box entry of id and name. Both load methods
 * require the authority-role bind authority.
 */
package ru.cg.webbpm.user_management.custom;

import java.util.List;
import java.util.stream.Collectors;

import model.ComboBoxModel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;

import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.security.api.service.RoleService;

import service.field.ComboBoxService;

public class AuthorityRoleBindComboBoxService implements ComboBoxService {

    @Autowired
    private RoleService roleService;

    @Secured("USER_MANAGEMENT.AUTHORITY.BOUND_ROLE.BIND")
    @Override
    public List<ComboBoxModel> loadData() {
        var roles = roleService.get(new LoadOptions());
        return roles.stream()
                .map(role -> new ComboBoxModel(role.id(), role.name()))
                .collect(Collectors.toList());
    }

    /**
     * The filter value is ignored, so the result is always the full role list from loadData.
     */
    @Secured("USER_MANAGEMENT.AUTHORITY.BOUND_ROLE.BIND")
    @Override
    public List<ComboBoxModel> loadDataWithFilter(Object filterValue) {
        return loadData();
    }
}
