/*
 * Fills fields from one database row chosen by an event parameter. loadOnEventData takes the
 * single parameter, getScriptsMapping resolves each guid to a FieldValueByContainer script of type
 * BY_COLUMN, and loadData fetches all their value columns in one query: by primary key, or by
 * equality on replacePkColumn when that is set. Each script then converts its own raw cell. Guids
 * with no page object are skipped, and the result has one FieldData per matching guid.
 */
package service.loading;

import component.field.loading.FieldValueByContainer;
import component.field.loading.LoadType;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import model.FieldData;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.LoadDao;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.annotation.LocalGraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.filter.FilterOperation;
import ru.cg.webbpm.modules.webkit.beans.Behavior;
import ru.cg.webbpm.modules.webkit.beans.PageObjectNotFoundException;

public class ContainerByPkValueLoaderServiceImpl extends Behavior implements ContainerValueLoaderService {

	public LoadDao loadDao;

	@LocalGraphSource(sourceFieldName = "loadDao")
	public EntityColumn replacePkColumn;

	@Override
	public List<FieldData> loadOnEventData(Object[] params, List<String> guids) {
		// Exactly one parameter is handled: more than one throws, and an empty array fails at
		// params[0] with ArrayIndexOutOfBoundsException.
		if (params.length > 1) {
			throw new UnsupportedOperationException("Can't support multiple params loading");
		}
		return new ArrayList<>(loadValuesByParamAndColumn(params[0], guids));
	}


	private List<FieldData> loadValuesByParamAndColumn(Object param, List<String> guids) {
		Map<String, FieldValueByContainer<?, ?>> byColumnMapping = getScriptsMapping(guids, fieldValue ->
				fieldValue.loadType == LoadType.BY_COLUMN);
		// This check runs before the null checks in loadData, so a call with no BY_COLUMN scripts
		// throws even when the parameter is null.
		if (byColumnMapping.isEmpty()) {
			throw new IllegalArgumentException("No control data to load");
		}
		return loadData(param, byColumnMapping);
	}

	private List<FieldData> loadData(Object param, Map<String, FieldValueByContainer<?, ?>> byColumnMapping) {
		if (loadDao == null || param == null) {
			return Collections.emptyList();
		}
		Set<EntityColumn> columns = byColumnMapping.values().stream()
				.map(FieldValueByContainer::getValueColumn)
				.collect(Collectors.toSet());

		Map<EntityColumn, Object> columnToDataMapping;
		if (replacePkColumn == null) {
			// The key is passed as text, so for example an Integer 42 becomes "42".
			columnToDataMapping = loadDao.loadByPK(columns, param.toString()).getColumnToDataMap();
		} else {
			LoadOptions loadOptions = new LoadOptions();
			EntityFilter entityFilter = new EntityFilter(param, FilterOperation.EQUAL, replacePkColumn);
			loadOptions.setEntityFilters(Collections.singletonList(entityFilter));
			List<TableRow> tableRows = loadDao.load(columns, loadOptions);
			// No limit is set and only the first row is used; with no match, the empty map makes
			// every field convert a null cell.
			columnToDataMapping = tableRows.isEmpty() ? Collections.emptyMap() : tableRows.get(0).getColumnToDataMap();
		}
		return byColumnMapping.entrySet().stream()
				.map(entry -> {
					// The unchecked cast lets the raw Object cell be handed to the script's own
					// converter.
					FieldValueByContainer<Object, Object> fieldValue = (FieldValueByContainer<Object, Object>) entry.getValue();
					Object rawValue = columnToDataMapping.get(fieldValue.getValueColumn());
					Object convertedValue = fieldValue.convertValueForLoad(rawValue);
					return new FieldData(entry.getKey(), convertedValue);
				}).collect(Collectors.toList());
	}

	private Map<String, FieldValueByContainer<?, ?>> getScriptsMapping(List<String> guids, Predicate<FieldValueByContainer<?, ?>> predicate) {
		return guids.stream()
				.map(guid -> new AbstractMap.SimpleEntry<>(guid, getFieldOnEventValueScript(guid)))
				.filter(entry -> entry.getValue() != null)
				.filter(entry -> predicate.test(entry.getValue()))
				.collect(Collectors.toMap(AbstractMap.SimpleEntry::getKey, AbstractMap.SimpleEntry::getValue));
	}

	private FieldValueByContainer<?, ?> getFieldOnEventValueScript(String guid) {
		FieldValueByContainer<?, ?> fieldOnEventValueScript;
		try {
			fieldOnEventValueScript = getScriptInObject(guid, FieldValueByContainer.class);
		} catch (PageObjectNotFoundException e) {
			fieldOnEventValueScript = null;
		}
		return fieldOnEventValueScript;
	}

	@Override
	public void start() {
		super.start();
	}

}
