package service.complex.editableonetomany;

import dao.container.FormDao;

import java.util.List;

import model.FieldData;
import model.complex.editableonetomany.EditableOneToManyFieldRow;
import model.complex.editableonetomany.EditableOneToManyFieldRows;
import model.complex.editableonetomany.EditableOneToManyMapping;
import model.grid.SortInfo;

/**
 * Loads, formats and saves the editable rows of a one-to-many field.
 */
public interface EditableOneToManyFieldService {

    FormDao getDao();

    EditableOneToManyMapping loadMapping(String entityCode);

    EditableOneToManyFieldRows loadData(Object value, String field, SortInfo[] sortInfos);

    EditableOneToManyFieldRow loadGridAdditionalData(String entityCode, List<FieldData> data);

    EditableOneToManyFieldRow formatRowData(EditableOneToManyFieldRow row);

    /**
     * Saves rows for the parent identified by value.
     */
    void save(Object value, List<FieldData> rows);

    /**
     * Initialization hook that must run before the other methods are used.
     */
    void start();
}
