/*
 * Editable grid component. It loads by the main table's primary key, returned from getLoadColumn,
 * and sends saving to EditableGridService.saveData with the parent id and field data as received.
 * It also implements FilterableReference, so other code can filter by it.
 */
package component.editablegrid;

import component.CustomGraphSaveLoadComponent;

import java.util.List;

import model.FieldData;
import model.filter.FilterableReference;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import service.FormGraphSource;
import service.editablegrid.EditableGridService;

public class EditableGrid extends CustomGraphSaveLoadComponent<Object> implements FilterableReference, GridGraphSource {

    @NotNull
    public EditableGridService service;

    /**
     * Unlike the one-to-many field, this column carries no NotNull, so it can stay unset and its
     * getter then returns null.
     */
    @GraphSource(value = GridGraphSource.class,
            scanMode = GraphSource.ScanMode.SELF)
    public EntityColumn refToMainTablePKFromLinkTable;

    /**
     * Also optional here. If it is unset, getLoadColumn returns null to the load path.
     */
    @GraphSource(FormGraphSource.class)
    public EntityColumn mainTablePKColumn;

    public EntityColumn getMainTablePKColumn() {
        return mainTablePKColumn;
    }

    public EntityColumn getRefToMainTablePKFromLinkTable() {
        return refToMainTablePKFromLinkTable;
    }

    @Override
    public EntityColumn getLoadColumn() {
        return this.getMainTablePKColumn();
    }

    @Override
    public void save(Object id, List<FieldData> dataList) {
        service.saveData(id, dataList);
    }
}
