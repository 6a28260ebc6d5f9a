/*
 * Form service that saves one child row of the editable one-to-many grid and adds the parent
 * reference column with the parent id to the saved values. `saveData` stores the parent in thread
 * locals, which the overridden `getValuesForSave` reads during the same call. Every other load,
 * save and delete entry point throws `UnsupportedOperationException`. `setFormDao` must be called
 * before `saveData` so the row is written through the owning field's DAO.
 */
package service.complex.editableonetomany;

import component.complex.editableonetomany.EditableOneToManyField;

import dao.container.FormDao;

import java.util.List;
import java.util.Map;

import model.BpmnVariableForSave;
import model.FieldData;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSourceReference;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

import service.container.AbstractGraphFormService;

@GraphSourceReference(EditableOneToManyField.class)
public class EditableOneToManyFormService extends AbstractGraphFormService {
	/**
	 * Thread-local, so saves running at the same time on different threads each see their own
	 * parent column and id.
	 */
	protected ThreadLocal<EntityColumn> localParentColumn = new ThreadLocal<>();
	protected ThreadLocal<Object> localParentId = new ThreadLocal<>();

	public Object saveData(Object id, List<FieldData> fieldData, EntityColumn parentColumn, Object parentId) {
		localParentColumn.set(parentColumn);
		localParentId.set(parentId);
		// The thread locals are removed even when the save throws, so no stale parent stays on
		// this thread.
		try {
			Map<EntityColumn, Object> valuesForSave = getValuesForSave(id, fieldData);
			return super.save(fieldData, valuesForSave);
		} finally {
			localParentColumn.remove();
			localParentId.remove();
		}
	}

	@Override
	protected Map<EntityColumn, Object> getValuesForSave(Object selectedId, List<FieldData> fieldData) {
		Map<EntityColumn, Object> mappedData = super.getValuesForSave(selectedId, fieldData);
		// `put` overwrites any value the form gave the parent column, so the saved row always
		// references `parentId`.
		mappedData.put(localParentColumn.get(), localParentId.get());
		return mappedData;
	}

	@Override
	public Object saveData(String navigateTo, List<FieldData> fieldData, Boolean completeTask, List<BpmnVariableForSave> bpmnVariables) throws Exception {
		throw new UnsupportedOperationException("Saving is not supported with EditableOneToManyForm");
	}

	@Override
	public List<FieldData> loadData() {
		throw new UnsupportedOperationException("Loading is not supported with EditableOneToManyForm");
	}

	@Override
	public Object deleteData(Object selectedId) {
		throw new UnsupportedOperationException("Deleting is not supported with EditableOneToManyForm");
	}

	@Override
	public Object deleteData(String navigateTo, List<BpmnVariableForSave> bpmnVariables) {
		throw new UnsupportedOperationException("Deleting is not supported with EditableOneToManyForm");
	}

	public void setFormDao(FormDao formDao) {
		this.formDao = formDao;
	}
}
