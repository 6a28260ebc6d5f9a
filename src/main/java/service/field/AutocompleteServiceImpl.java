/*
 * Builds each AutocompleteModel from a loaded row, taking the id, business id, display label, the
 * valid flag from the DAO's valid column, and the optional drop-down label.
 */
package service.field;

import model.AutocompleteModel;

import ru.cg.webbpm.modules.database.api.bean.TableRow;

import utils.QueryUtils;

public class AutocompleteServiceImpl extends AbstractAutocompleteService<AutocompleteModel> {
    @Override
    protected AutocompleteModel convertToSearchModel(TableRow row) {
        String dropdownLabel = getDropDownLabelValue(row);
        String displayLabel = getDisplayLabelValue(row);
        return new AutocompleteModel(row.get(QueryUtils.getIdField(loadDao)), row.get(businessIdColumn), displayLabel, (Boolean) row.get(loadDao.getValidEntityColumn()), dropdownLabel);
    }

}
