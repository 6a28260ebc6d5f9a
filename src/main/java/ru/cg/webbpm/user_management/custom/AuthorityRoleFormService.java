/*
 * Form service that binds a role to an authority. Saving reads the authority id and the role id
 * from the submitted fields and passes them to the role service, whose return value becomes the
 * save result. Loading requires the list authority.
 */
package ru.cg.webbpm.user_management.custom;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import model.FieldData;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.security.api.service.RoleService;
import ru.cg.webbpm.user_management.RestFormBaseService;

public class AuthorityRoleFormService extends RestFormBaseService {

    @Autowired
    private RoleService roleService;

    @Secured("USER_MANAGEMENT.AUTHORITY.BOUND_ROLE.LIST")
    @Override
    public List<FieldData> loadData(Object id) {
        return super.loadData(id);
    }

    @Override
    protected List<FieldData> load(String id, Map<EntityColumn, List<String>> formFieldMap) {
        // The form has no stored values to prefill, so every non-null id loads an empty list.
        return Collections.emptyList();
    }

    @Secured("USER_MANAGEMENT.AUTHORITY.BOUND_ROLE.BIND")
    @Override
    public Object saveData(Object id, List<FieldData> fieldData) throws Exception {
        var valuesForSave = getValuesForSave(fieldData);

        // If a field is absent from the form data, its id is null and is passed to bindAuthority
        // unchanged.
        var authorityId = (String) valuesForSave.get(column("authority", "id"));
        var roleId = (String) valuesForSave.get(column("role", "id"));
        return roleService.bindAuthority(roleId, authorityId);
    }

}
