/*
 * Turns a list of guids into default values for fields: each guid is resolved to its
 * FieldDefaultValue script, and scripts whose loadType is BY_SERVICE compute their own value,
 * which is paired with the guid as FieldData. getScriptsMapping is the shared lookup-and-filter
 * step that subclasses reuse with their own predicate, and loadFieldDefaultValues is left to them.
 */
package service.loading;

import component.field.loading.FieldDefaultValue;
import component.field.loading.LoadType;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import model.FieldData;

import ru.cg.webbpm.modules.webkit.beans.Behavior;

public abstract class AbstractDefaultValueLoaderService extends Behavior implements DefaultValueLoaderService {

	@Override
	public abstract List<FieldData> loadFieldDefaultValues(List<String> guids);

	protected List<FieldData> loadValuesByFieldService(List<String> guids) {
		Map<String, FieldDefaultValue<?>> byServiceMapping = getScriptsMapping(guids, fieldDefaultValue ->
				fieldDefaultValue.loadType == LoadType.BY_SERVICE);
		return byServiceMapping.entrySet().stream().map(entry -> {
			String id = entry.getKey();
			Object value;
			try {
				value = entry.getValue().loadDefaultValueByService();
			} catch (Exception e) {
				// The failing guid is kept in the message, and one failing script aborts the whole
				// list.
				throw new RuntimeException(String.format("Cannot load values for object with id = %s", id), e);
			}
			return new FieldData(id, value);
		}).collect(Collectors.toList());
	}

	protected Map<String, FieldDefaultValue<?>> getScriptsMapping(List<String> guids, Predicate<FieldDefaultValue<?>> predicate) {
		// Guids whose lookup yields null are dropped before the predicate runs; a guid listed
		// twice makes toMap throw IllegalStateException, and the map's order need not follow the
		// input list.
		return guids.stream()
				.map(guid -> new AbstractMap.SimpleEntry<>(guid, getFieldDefaultValueScript(guid)))
				.filter(entry -> entry.getValue() != null)
				.filter(entry -> predicate.test(entry.getValue()))
				.collect(Collectors.toMap(AbstractMap.SimpleEntry::getKey, AbstractMap.SimpleEntry::getValue));
	}

	protected FieldDefaultValue<?> getFieldDefaultValueScript(String guid) {
		return getScriptInObject(guid, FieldDefaultValue.class);
	}

	@Override
	public void start() {
		super.start();
	}
}
