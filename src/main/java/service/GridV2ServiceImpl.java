/*
 * Grid service whose columns come from GridColumn scripts in the object's children and whose
 * exports follow the requested column order. start replaces the inherited column set with those
 * scripts plus the sort settings of the ColumnSorts script on this object. getOrderedColumns
 * resolves the given column ids to scripts in order, or walks the child object tree when none are
 * given.
 */
package service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import property.grid.ColumnSorts;
import property.grid.GridColumn;
import property.grid.GridColumns;

import ru.cg.webbpm.modules.webkit.beans.ObjectContext;

public class GridV2ServiceImpl extends GridServiceImpl implements GridService {

    @Override
    public void start() {
        // The ColumnSorts script is dereferenced without a null check, so this object must carry
        // one before start runs.
        ColumnSorts columnSortsScript = getScript(ColumnSorts.class);
        GridColumns gridColumns = new GridColumns();
        gridColumns.columns = getScriptsInChildren(GridColumn.class).toArray(new GridColumn[]{});
        gridColumns.columnSorts = columnSortsScript.columnSorts;
        columns = gridColumns;
    }

    @Override
    protected List<GridColumn> getOrderedColumns(String[] columnIdsToExport) {
        // Explicit ids are resolved in the given order, so the export columns follow the caller's
        // order.
        if (columnIdsToExport != null && columnIdsToExport.length > 0) {
            return Arrays.stream(columnIdsToExport)
                    .map(uid -> getScriptInObject(uid, GridColumn.class))
                    .collect(Collectors.toList());
        } else {
            List<GridColumn> columns = new ArrayList<>();
            fillColumnsFromGridChild(columns, objectContext);
            return columns;
        }
    }

    /**
     * Depth-first walk: a child holding a GridColumn script is taken and its own children are not
     * searched; any other child is searched recursively, so columns nested in grouping objects are
     * found in tree order.
     */
    private void fillColumnsFromGridChild(List<GridColumn> columns, ObjectContext objectContext) {
        List<ObjectContext> childrenContext = objectContext.getChildrenContext();
        if (childrenContext == null) {
            return;
        }
        for (ObjectContext gridChild : childrenContext) {
            GridColumn columnScript = gridChild.getScript(GridColumn.class);
            if (columnScript != null) {
                columns.add(columnScript);
            } else {
                fillColumnsFromGridChild(columns, gridChild);
            }
        }
    }

}
