/*
 * Complex grid column that passes its id column, column mapping and sort column to a child
 * AutocompleteGridColumn. The inherited load and save then work on that child's id, label and
 * business id columns.
 */
package component.editablegrid.columns;

import java.util.Map;

import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public class OneToManyGridColumn extends ComplexEditableGridColumn {

    private AutocompleteGridColumn autocompleteGridColumn;

    @Override
    protected void start() {
        super.start();

        // The child is looked up in start. Calling any delegating method before start would
        // dereference null.
        autocompleteGridColumn = getChildScript(AutocompleteGridColumn.class);
    }

    @Override
    public EntityColumn getIdColumn() {
        return autocompleteGridColumn.getIdColumn();
    }

    @Override
    public Map<String, EntityColumn> getColumnsMapping() {
        return autocompleteGridColumn.getColumnsMapping();
    }

    @Override
    public EntityColumn getEntityColumnForSort() {
        return this.autocompleteGridColumn.getEntityColumnForSort();
    }
}
