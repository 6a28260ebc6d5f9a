/*
 * A form data contract: save submitted field values for an id, and load the field values for an
 * id.
 */
package ru.cg.webbpm.user_management;

import java.util.List;

import model.FieldData;

public interface RestFormService {

    Object saveData(Object id, List<FieldData> fieldData) throws Exception;

    List<FieldData> loadData(Object id);

}
