/*
 * Form component for a one-to-many field. It loads its rows by the main table's primary key,
 * exposed through getLoadColumn, and sends saving to EditableOneToManyFieldService.save with the
 * parent id and field data as received. The link-table column that points back at the main key is
 * scanned for the grid graph.
 */
package component.complex.editableonetomany;

import component.CustomGraphSaveLoadComponent;

import java.util.List;

import model.FieldData;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import service.FormGraphSource;
import service.complex.editableonetomany.EditableOneToManyFieldService;

public class EditableOneToManyField extends CustomGraphSaveLoadComponent<Object> implements GridGraphSource {

    @NotNull
    public EditableOneToManyFieldService service;

    /**
     * SELF scan mode limits graph scanning to this component. The column lives in the link table
     * and refers back to the main table's key.
     */
    @GraphSource(value = GridGraphSource.class, scanMode = GraphSource.ScanMode.SELF)
    @NotNull
    public EntityColumn refToMainTablePKFromLinkTable;

    @GraphSource(FormGraphSource.class)
    @NotNull
    public EntityColumn mainTablePKColumn;

    public EntityColumn getMainTablePKColumn() {
        return mainTablePKColumn;
    }

    public EntityColumn getRefToMainTablePKFromLinkTable() {
        return refToMainTablePKFromLinkTable;
    }

    @Override
    public EntityColumn getLoadColumn() {
        return getMainTablePKColumn();
    }

    @Override
    public void save(Object id, List<FieldData> dataList) {
        service.save(id, dataList);
    }
}
