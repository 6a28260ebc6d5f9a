/*
 * Loads and saves the role form. load fills the name, created and updated fields from the role
 * with the given id. saveData creates a role from the submitted name when no id is given, or
 * renames the existing role, and returns the role id either way.
 */
package ru.cg.webbpm.user_management.custom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.FieldData;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.security.api.model.Role;
import ru.cg.webbpm.modules.security.api.service.RoleService;
import ru.cg.webbpm.user_management.RestFormBaseService;

public class RoleFormService extends RestFormBaseService {

	@Autowired
	private RoleService roleService;

	@Override
	@Secured("USER_MANAGEMENT.ROLE.READ")
	public List<FieldData> loadData(Object id) {
		return super.loadData(id);
	}

	@Override
	protected List<FieldData> load(String id, Map<EntityColumn, List<String>> formFieldMap) {
		Role role = roleService.get(id);
		List<FieldData> results = new ArrayList<>();
		addResult(column("role", "name"), role.name(), results, formFieldMap);
		addResult(column("role", "created"), role.created(), results, formFieldMap);
		addResult(column("role", "updated"), role.updated(), results, formFieldMap);
		return results;
	}

	@Override
	@Secured("USER_MANAGEMENT.ROLE.WRITE")
	public Object saveData(Object id, List<FieldData> fieldData) throws Exception {
		Map<EntityColumn, Object> valuesForSave = getValuesForSave(fieldData);

		String roleId = (String) id;
		String roleName = (String) valuesForSave.get(column("role", "name"));
		if (roleId == null) {
			// create returns the new id, which is returned so the form can switch to the saved
			// role; only the name is sent, never created or updated.
			roleId = roleService.create(new Role().name(roleName));
		} else {
			roleService.update(new Role().id(roleId).name(roleName));
		}
		return roleId;
	}
}
