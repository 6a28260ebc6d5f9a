package model.grid;

import ru.cg.webbpm.modules.database.api.dao.option.SortOrder;
import ru.cg.webbpm.modules.webkit.annotations.Model;

/**
 * One sort request of the client: the grid column name (entity$column, or the multi or complex
 * column form; a column guid for editable grids) and its order.
 */
@Model
public class SortInfo {

    public String column;
    /**
     * Null when the client sent no order. Nothing here supplies a default.
     */
    public SortOrder sortOrder;

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }
}
