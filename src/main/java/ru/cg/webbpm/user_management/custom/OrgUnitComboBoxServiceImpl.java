/*
 * Fills a combo box with every org unit the service returns, using the unit id as value and its
 * name as label; the filtered loading variants throw UnsupportedOperationException.
 */
package ru.cg.webbpm.user_management.custom;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import model.ComboBoxModel;

import org.springframework.beans.factory.annotation.Autowired;

import ru.cg.webbpm.modules.security.api.service.OrgUnitService;

import service.field.ComboBoxService;

public class OrgUnitComboBoxServiceImpl implements ComboBoxService {

	@Autowired
	private OrgUnitService orgUnitService;

	@Override
	public List<ComboBoxModel> loadData() {
		return orgUnitService.get().stream()
				.map(orgUnit -> new ComboBoxModel(orgUnit.id(), orgUnit.name()))
				.collect(Collectors.toList());
	}

	@Override
	public List<ComboBoxModel> loadDataWithFilter(Object filterValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<ComboBoxModel> loadDataByParentValueWithFilter(Object parentValue, @Nullable Object filterValue) {
		throw new UnsupportedOperationException();
	}
}
