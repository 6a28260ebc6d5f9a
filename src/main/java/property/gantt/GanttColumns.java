/*
 * Gantt column list with inherited sort settings; columns starts as an empty array, not null.
 */
package property.gantt;

import property.grid.ColumnSorts;
import property.grid.Columns;

import ru.cg.webbpm.modules.webkit.annotations.Model;

@Model
public class GanttColumns extends ColumnSorts implements Columns<GanttColumn> {
    public GanttColumn[] columns = new GanttColumn[0];

    @Override
    public GanttColumn[] columns() {
        return columns;
    }
}
