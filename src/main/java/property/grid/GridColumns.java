/*
 * Grid column list with inherited sorts; columns defaults to an empty array.
 */
package property.grid;

import ru.cg.webbpm.modules.webkit.annotations.Model;

@Model
public class GridColumns extends ColumnSorts implements Columns<GridColumn> {
    public GridColumn[] columns = new GridColumn[0];

    @Override
    public GridColumn[] columns() {
        return columns;
    }
}
