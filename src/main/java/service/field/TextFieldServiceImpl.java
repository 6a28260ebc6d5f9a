/*
 * String search service that turns each loaded table row into its label text through the inherited
 * helper.
 */
package service.field;

import ru.cg.webbpm.modules.database.api.bean.TableRow;

public class TextFieldServiceImpl extends AbstractSearchService<String> implements TextFieldService {

    @Override
    protected String convertToSearchModel(TableRow row) {
        return getLabelValue(row);
    }
}
