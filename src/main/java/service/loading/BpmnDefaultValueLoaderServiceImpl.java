/*
 * Combines two ways of getting field defaults: BY_SERVICE scripts compute their own value through
 * the inherited path, and BY_COLUMN scripts name a column that is read from the row whose primary
 * key is held in selectedIdVariable. Each script has one loadType, so a guid appears in at most
 * one of the two concatenated lists.
 */
package service.loading;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.DataConverterProvider;
import component.field.loading.FieldDefaultValue;
import component.field.loading.LoadType;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import model.FieldData;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariable;
import ru.cg.webbpm.modules.database.api.dao.LoadDao;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public class BpmnDefaultValueLoaderServiceImpl
		extends AbstractDefaultValueLoaderService
		implements DefaultValueLoaderService {

	public LoadDao loadDao;
	public BpmnVariable selectedIdVariable;

	@Override
	public List<FieldData> loadFieldDefaultValues(List<String> guids) {
		return Stream.concat(
				loadValuesByFieldService(guids).stream(),
				loadValuesByColumn(guids).stream())
				.collect(Collectors.toList());
	}

	protected List<FieldData> loadValuesByColumn(List<String> guids) {
		Map<String, FieldDefaultValue<?>> byColumnMapping = getScriptsMapping(guids, fieldDefaultValue ->
				fieldDefaultValue.loadType == LoadType.BY_COLUMN);
		Map<String, EntityColumn> idToColumnMapping = byColumnMapping.entrySet().stream()
				.collect(Collectors.toMap(Map.Entry::getKey, entry -> {
					try {
						return entry.getValue().getDefaultValueColumn();
					} catch (Exception e) {
						throw new RuntimeException(String.format("Cannot load values for object with id = %s", entry.getKey()), e);
					}
				}));
		return loadData(idToColumnMapping);
	}

	protected List<FieldData> loadData(Map<String, EntityColumn> idToColumnMapping) {
		// If the DAO, the variable or its value is missing, column-based fields are left out of
		// the result entirely rather than returned with null values.
		if (loadDao == null || selectedIdVariable == null || selectedIdVariable.getValue() == null) {
			return Collections.emptyList();
		}
		// Columns are deduplicated so that one loadByPK call fetches every needed column, even
		// when several guids share a column.
		Set<EntityColumn> columns = new HashSet<>(idToColumnMapping.values());
		Map<EntityColumn, Object> columnToDataMapping = loadDao.loadByPK(columns, selectedIdVariable.getValue())
				.getColumnToDataMap();
		return idToColumnMapping.entrySet().stream()
				.map(entry -> {
					DataConverter dataConverter = DataConverterProvider.getDataConverter(entry.getValue().getType());
					// A column absent from the loaded map gives null, which is still passed to the
					// type's converter.
					Object convertedValue = dataConverter.convertValueForLoad(columnToDataMapping.get(entry.getValue()));
					return new FieldData(entry.getKey(), convertedValue);
				}).collect(Collectors.toList());
	}
}
