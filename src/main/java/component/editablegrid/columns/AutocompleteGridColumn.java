/*
 * Grid column whose cell value is a map of id, label and an optional business id, each bound to
 * its own entity column. Load and save logic come from ComplexEditableGridColumn: every mapped
 * column is read on load, and only the id column is written on save. Sorting uses the label
 * column.
 */
package component.editablegrid.columns;

import java.util.HashMap;
import java.util.Map;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;

public class AutocompleteGridColumn extends ComplexEditableGridColumn {

    /**
     * These keys name the entries of the cell-value map. The base class save path reads the
     * literal "id", so ID_KEY must stay equal to it.
     */
    private static final String ID_KEY = "id";
    private static final String LABEL_KEY = "label";
    private static final String BUSINESS_ID_KEY = "businessId";

    @GraphSource(GridGraphSource.class)
    public EntityColumn idColumn;

    @TypedColumn(colTypes = {EntityColumnType.STRING, EntityColumnType.ENUM})
    @GraphSource(GridGraphSource.class)
    public EntityColumn labelColumn;

    @GraphSource(GridGraphSource.class)
    public EntityColumn businessIdColumn;

    @Override
    public EntityColumn getIdColumn() {
        return idColumn;
    }

    @Override
    public Map<String, EntityColumn> getColumnsMapping() {
        Map<String, EntityColumn> mapping = new HashMap<>();

        mapping.put(ID_KEY, idColumn);
        mapping.put(LABEL_KEY, labelColumn);
        // When no business id column is set, the key is left out of the map instead of being
        // mapped to null, so load neither fetches nor returns it.
        if (businessIdColumn != null) {
            mapping.put(BUSINESS_ID_KEY, businessIdColumn);
        }

        return mapping;
    }

    @Override
    public EntityColumn getEntityColumnForSort() {
        return this.labelColumn;
    }
}
