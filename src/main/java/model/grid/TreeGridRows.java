/*
 * Holds tree grid rows as an array copied from the given list; a null list throws
 * NullPointerException.
 */
package model.grid;

import java.util.List;

import ru.cg.webbpm.modules.webkit.annotations.Model;

@Model
public class TreeGridRows implements BaseGridRows<TreeGridRow> {
    public TreeGridRow[] rows;

    public TreeGridRows(List<TreeGridRow> rows) {
        this.rows = rows.toArray(new TreeGridRow[rows.size()]);
    }

    @Override
    public TreeGridRow[] getRows() {
        return rows;
    }

    @Override
    public void setRows(TreeGridRow[] rows) {
        this.rows = rows;
    }
}
