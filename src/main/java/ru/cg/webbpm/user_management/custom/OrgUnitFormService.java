/*
 * Loads and saves the org unit edit form. load reads one unit and adds its id, name, code, parent
 * id and removed flag to whichever form fields map to those columns. saveData builds a unit from
 * the submitted values, inserts it when no id is given or updates it otherwise, then saves the
 * remaining custom fields keyed by the unit's primary key.
 */
package ru.cg.webbpm.user_management.custom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import model.FieldData;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.transaction.annotation.Transactional;

import ru.cg.webbpm.modules.database.api.bean.TableFieldData;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.security.api.model.OrgUnit;
import ru.cg.webbpm.modules.security.api.service.OrgUnitService;
import ru.cg.webbpm.user_management.RestFormBaseService;

public class OrgUnitFormService extends RestFormBaseService {

	@Autowired
	private OrgUnitService orgUnitService;

	@Override
	@Secured("USER_MANAGEMENT.ORG_UNIT.READ")
	public List<FieldData> loadData(Object id) {
		return super.loadData(id);
	}

	@Override
	protected List<FieldData> load(String id, Map<EntityColumn, List<String>> formFieldMap) {
		OrgUnit orgUnit = orgUnitService.get(id);
		// A missing unit makes loading fail, so the form never opens on empty values.
		if (orgUnit == null) {
			throw new IllegalStateException(String.format("Org_unit with id = '%s' not found", id));
		}

		List<FieldData> results = new ArrayList<>();
		addResult(column("org_unit", "id"), orgUnit.id(), results, formFieldMap);
		addResult(column("org_unit", "name"), orgUnit.name(), results, formFieldMap);
		addResult(column("org_unit", "code"), orgUnit.code(), results, formFieldMap);
		addResult(column("org_unit", "parent_id"), orgUnit.parentId(), results, formFieldMap);
		addResult(column("org_unit", "removed"), orgUnit.removed(), results, formFieldMap);
		return results;
	}

	@Override
	@Secured("USER_MANAGEMENT.ORG_UNIT.WRITE")
	@Transactional
	public Object saveData(Object id, List<FieldData> fieldData) throws Exception {
		Map<EntityColumn, Object> valuesForSave = getValuesForSave(fieldData);

		// The removed flag is not set from the form, so saving never takes it from submitted
		// values.
		OrgUnit orgUnit = new OrgUnit();
		orgUnit.id((String) id);
		orgUnit.name((String) valuesForSave.get(column("org_unit", "name")));
		orgUnit.code((String) valuesForSave.get(column("org_unit", "code")));
		orgUnit.parentId((String) valuesForSave.get(column("org_unit", "parent_id")));

		if (id == null) {
			// The id returned by insert is written back so the custom fields and the return value
			// use the new key.
			orgUnit.id(orgUnitService.insert(orgUnit));
		} else {
			orgUnitService.update(orgUnit);
		}

		TableFieldData pkValue = new TableFieldData(column("org_unit", "id"), orgUnit.id());
		// Custom fields are saved inside the same transaction, after the unit row exists.
		saveCustomFields(Collections.singletonList(pkValue), fieldData);
		return orgUnit.id();
	}
}
