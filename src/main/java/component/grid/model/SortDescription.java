/*
 * Applies one sort order to a list of column guids together.
 */
package component.grid.model;

import java.util.List;

import ru.cg.webbpm.modules.database.api.dao.option.SortOrder;
import ru.cg.webbpm.modules.webkit.annotations.Model;

@Model
public class SortDescription {
    public List<String> guids;
    public SortOrder sortOrder;
}
