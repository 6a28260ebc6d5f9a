/*
 * Deletes the selected org units together with their child units, in one transaction and only for
 * holders of the org unit delete authority.
 */
package ru.cg.webbpm.user_management.custom;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.transaction.annotation.Transactional;

import ru.cg.webbpm.modules.security.api.service.OrgUnitService;

import service.button.DeleteButtonService;

public class OrgUnitDeleteButtonService implements DeleteButtonService<String> {

	@Autowired
	private OrgUnitService orgUnitService;

	@Override
	@Transactional
	@Secured("USER_MANAGEMENT.ORG_UNIT.DELETE")
	public void delete(Collection<String> ids) {
		// Children are deleted before the selected units; both deletes share the transaction, so a
		// failure in either rolls back the whole operation.
		Collection<String> childIds = orgUnitService.getChildIds(ids);
		orgUnitService.delete(childIds);
		orgUnitService.delete(ids);
	}
}
