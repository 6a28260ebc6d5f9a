/*
 * Saves a multi-valued field as rows of a link table that joins a main table to a second table.
 * start fetches the link field service from the LinkFieldRpcService script. It also picks a
 * converter from the type of the link-table column that references the second table. save relies
 * on both, so it only works after start. Loading is keyed on the main table's primary-key column.
 * save finds this component's entry in the submitted data, converts each id in it, and passes the
 * main record id with the converted list to the service.
 */
package component.field.persist;

import component.CustomGraphSaveLoadComponent;
import component.field.dataconvert.DataConverter;
import component.field.dataconvert.DataConverterProvider;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import model.FieldData;

import rpc.field.LinkFieldRpcService;
import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

import service.FormGraphSource;
import service.field.LinkFieldService;

public class LinkFieldCustomSaveLoadScript extends CustomGraphSaveLoadComponent<Object> {
	/**
	 * Null until start has run. It is assigned from another script rather than set through an
	 * annotation.
	 */
	protected LinkFieldService<Object> linkFieldService;

	@NotNull
	@GraphSource(value = GridGraphSource.class, scanMode = GraphSource.ScanMode.SELF)
	public EntityColumn refToSecondTablePKFromLinkTable;

	@NotNull
	@GraphSource(value = GridGraphSource.class, scanMode = GraphSource.ScanMode.SELF)
	public EntityColumn refToMainTablePKFromLinkTable;

	@NotNull
	@GraphSource(FormGraphSource.class)
	public EntityColumn mainTablePKColumn;

	/**
	 * Raw-typed and set in start. It converts each submitted id to the type of the link-table
	 * column that references the second table.
	 */
	private DataConverter dataConverter;

	/**
	 * Получение колонки главной таблицы, первичный ключ которой используем для извлечения и сохранения
	 * данных из связанных таблиц.
	 */
	public EntityColumn getMainTablePKColumn() {
		return mainTablePKColumn;
	}

	/**
	 * Получение колонки таблицы-связки (связочной таблицы), содержащей ссылку на главную таблицу.
	 */
	public EntityColumn getRefToMainTablePKFromLinkTable() {
		return refToMainTablePKFromLinkTable;
	}

	/**
	 * Получение колонки таблицы-связки (связочной таблицы), содержащей ссылку на связанную таблицу.
	 */
	public EntityColumn getRefToSecondTablePKFromLinkTable() {
		return refToSecondTablePKFromLinkTable;
	}

	/**
	 * Получение сервиса для работы со связанными таблицами.
	 */
	public LinkFieldService<Object> getLinkFieldService() {
		return linkFieldService;
	}

	@Override
	protected void start() {
		// The parent start runs first, so getScript can resolve the other script before the fields
		// below are filled.
		super.start();

		linkFieldService = getScript(LinkFieldRpcService.class).linkFieldService;
		// The converter depends on that column's type. A change to that column alters how
		// submitted ids are converted.
		dataConverter = DataConverterProvider.getDataConverter(refToSecondTablePKFromLinkTable.getType());
	}

	@Override
	public EntityColumn getLoadColumn() {
		// Loading uses the main table's key column, not a column of the link table.
		return getMainTablePKColumn();
	}

	@Override
	public void save(Object id, List<FieldData> dataList) {
		String currentComponentId = getObjectId();

		// Entries are matched by this component's object id. Only the first match is used, and any
		// later duplicates are ignored.
		Optional<FieldData> linkedTableIdsOptional = dataList.stream()
				.filter(fieldData -> fieldData.getComponentGuid().equals(currentComponentId))
				.findFirst();

		// If the submitted data has no entry for this component, the method returns before
		// saveRows is called.
		if (!linkedTableIdsOptional.isPresent()) {
			return;
		}

		// This is an unchecked cast of the value to a list. A non-null value of another type
		// throws ClassCastException here.
		List<Object> rawValues = (List<Object>) linkedTableIdsOptional.get().getValue();
		// A null value counts as an empty selection. saveRows is still called, with an empty list,
		// instead of being skipped.
		if (rawValues == null) {
			rawValues = Collections.emptyList();
		}
		// Each raw value is converted in order, giving one converted id per input value.
		List<Object> linkedTableIds = rawValues.stream()
				.map(dataConverter::convertValueForSave)
				.collect(Collectors.toList());

		// сохраняем связи в таблице-связке
		linkFieldService.saveRows(id, linkedTableIds);
	}
}
