/*
 * Turns a submitted map holding a form id and a list of rows into an EditableOneToManySaveModel
 * for saving. Each row is a list of column maps keyed by component guid and value, and each column
 * is routed by its guid. The row id column goes through the LongValueConverter held in a field,
 * the status column is parsed into a RowStatus, and every other column becomes a FieldData entry.
 * Loading in the other direction is not supported and throws.
 */
package component.field.dataconvert.complex.editableonetomany;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.LongValueConverter;
import component.grid.utils.GridColumnIdUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import model.FieldData;
import model.complex.editableonetomany.EditableOneToManySaveModel;
import model.complex.editableonetomany.EditableOneToManySaveModelRow;
import model.grid.RowStatus;

@Deprecated
public class EditableOneToManyFieldDataConverter implements
		DataConverter<EditableOneToManySaveModel, Map<String, Object>> {

	private static final String FORM_ID_KEY = "formId";
	private static final String ROWS_KEY = "rows";

	private static final String COMPONENT_GUID_KEY = "componentGuid";
	private static final String COMPONENT_VALUE_KEY = "value";

	@SuppressWarnings("unchecked")
	@Override
	public EditableOneToManySaveModel convertValueForSave(
			Map<String, Object> value) {
		EditableOneToManySaveModel model = new EditableOneToManySaveModel();
		model.setFormId((String) value.get(FORM_ID_KEY));
		// The cast is unchecked. If the rows key is missing, rows is null and the stream call
		// below throws a NullPointerException.
		List<List<Map<String, Object>>> rows =
				(List<List<Map<String, Object>>>) value.get(ROWS_KEY);
		List<EditableOneToManySaveModelRow> convertedRows = rows.stream()
				.map(row -> {
					EditableOneToManySaveModelRow saveModel = new EditableOneToManySaveModelRow();
					row.forEach(map -> {
						String componentGuid = (String) map.get(COMPONENT_GUID_KEY);
						Object componentValue = map.get(COMPONENT_VALUE_KEY);
						// service columns carry the row id and row status, the rest are field values
						if (Objects.equals(componentGuid, GridColumnIdUtils.ROW_UID)) {
							// The id may arrive as any Number, for example an Integer 5, and the
							// Long converter's save direction returns it as a Long.
							saveModel.setId(idConverter.convertValueForSave((Number) componentValue));
						} else if (Objects.equals(componentGuid, GridColumnIdUtils.STATUS_UID)) {
							// String.valueOf turns a null value into the text "null".
							// RowStatus.valueOf rejects that with an IllegalArgumentException, as
							// it does any name that is not a RowStatus constant.
							saveModel.setRowStatus(RowStatus.valueOf(String.valueOf(componentValue)));
						} else {
							// Field values are appended, in the column order of the row, to the
							// list returned by getFieldDataList.
							saveModel.getFieldDataList().add(new FieldData(componentGuid, componentValue));
						}
					});

					return saveModel;
				}).collect(Collectors.toList());
		model.setRows(convertedRows);
		return model;
	}

	@Override
	public Map<String, Object> convertValueForLoad(EditableOneToManySaveModel value) {
		throw new UnsupportedOperationException();
	}

	/**
	 * One converter is shared by all calls. It is declared after the methods but initialized at
	 * construction, so it is set before convertValueForSave can run.
	 */
	private DataConverter<Long, Number> idConverter = new LongValueConverter();

}
