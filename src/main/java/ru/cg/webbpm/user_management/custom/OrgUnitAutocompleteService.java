/*
 * Suggests org units as the user types, matching the input against either name or code. Super
 * admins search every unit the service returns; other users search only among the children of
 * their own org unit, found through the current account. Each unit is shown as its name followed
 * by its code in parentheses and keyed by its id; loading a single unit by id uses the same label.
 */
package ru.cg.webbpm.user_management.custom;

import java.util.List;
import java.util.stream.Collectors;

import model.AutocompleteModel;

import org.springframework.beans.factory.annotation.Autowired;

import ru.cg.webbpm.modules.security.api.model.OrgUnit;
import ru.cg.webbpm.modules.security.api.runtime.SecurityContext;
import ru.cg.webbpm.modules.security.api.service.OrgUnitService;
import ru.cg.webbpm.modules.security.api.service.UserService;

import service.field.AutocompleteService;

public class OrgUnitAutocompleteService implements AutocompleteService<AutocompleteModel> {

	@Autowired
	private OrgUnitService orgUnitService;
	@Autowired
	private UserService userService;
	@Autowired
	private SecurityContext securityContext;

	@Override
	public AutocompleteModel loadAutocompleteModel(Object id, Object parentValue, boolean excludeGraphConditions) {
		// The id is cast to String; when the service returns null, toModel passes that null on.
		return toModel(orgUnitService.get((String) id));
	}

	@Override
	public List<AutocompleteModel> loadAutocompleteModels(Object[] ids) {
		throw new UnsupportedOperationException();
	}

	@Override
	public AutocompleteModel loadAutocompleteModelByBusinessId(Object id, Object parentValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<AutocompleteModel> loadData(String inputString, Integer inputPage) {
		OrgUnitService.OrgUnitFilter filter = new OrgUnitService.OrgUnitFilter()
				.operation(OrgUnitService.OrgUnitFilter.FilterOperation.OR)
				.name(inputString)
				.code(inputString);

		if (userService.isCurrentUserSuperAdmin()) {
			return orgUnitService.get(filter, true).stream()
					.map(this::toModel)
					.collect(Collectors.toList());
		} else {
			String currentUserAccountId = securityContext.getCurrentUserAccountId();
			// The search root is the org unit of the logged-in account, so a non-admin only sees
			// units below their own.
			String parentId = userService.get(currentUserAccountId).orgUnit().id();
			return orgUnitService.getInChildren(parentId, filter).stream()
					.map(this::toModel)
					.collect(Collectors.toList());
		}
	}

	@Override
	public List<AutocompleteModel> loadDataWithFilter(String inputString, Integer inputPage, Object filterValue) {
		throw new UnsupportedOperationException();
	}

	private AutocompleteModel toModel(OrgUnit orgUnit) {
	    // Example: name "Sales" and code "S01" give the label "Sales (S01)".
	    return orgUnit == null ? null : new AutocompleteModel(orgUnit.id(), String.format("%s (%s)", orgUnit.name(), orgUnit.code()));
    }
}
