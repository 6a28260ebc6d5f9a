/*
 * Loads field defaults only through BY_SERVICE scripts, using the inherited lookup, so BY_COLUMN
 * scripts get no value from this service.
 */
package service.loading;

import java.util.List;

import model.FieldData;

import ru.cg.webbpm.modules.database.api.dao.LoadDao;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;

public class DefaultValueLoaderServiceImpl
		extends AbstractDefaultValueLoaderService
		implements DefaultValueLoaderService {

	public LoadDao loadDao;

	@Visible(predicate = "false")
	public String selectedIdVariable;

	@Override
	public List<FieldData> loadFieldDefaultValues(List<String> guids) {
		return loadValuesByFieldService(guids);
	}
}
