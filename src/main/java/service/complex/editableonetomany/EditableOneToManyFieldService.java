/*
 * Contract for an editable one-to-many field bound to a form. It covers loading the field's
 * mapping and its sorted rows for a parent key value. It also supplies extra grid data and row
 * formatting, saving rows, and access to the form DAO, plus a start hook.
 */
package service.complex.editableonetomany;

import dao.container.FormDao;

import java.util.List;

import model.FieldData;
import model.complex.editableonetomany.EditableOneToManyFieldRow;
import model.complex.editableonetomany.EditableOneToManyFieldRows;
import model.complex.editableonetomany.EditableOneToManyMapping;
import model.grid.SortInfo;

public interface EditableOneToManyFieldService {

    FormDao getDao();

    EditableOneToManyMapping loadMapping(String formId);

    EditableOneToManyFieldRows loadData(Object keyValue, String formId, SortInfo[] sortInfos);

    EditableOneToManyFieldRow loadGridAdditionalData(String formId, List<FieldData> dataList);

    EditableOneToManyFieldRow formatRowData(EditableOneToManyFieldRow rowData);

    /**
     * Saves rows for the parent identified by id.
     */
    void save(Object id, List<FieldData> dataList);

    void start();
}
