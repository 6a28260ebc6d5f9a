/*
 * Loads one default value from a single entity column, narrowed by primary key when a BPMN
 * variable holds a value. loadDefaultValue builds load options (a row limit plus an optional key
 * filter), asks loadDao for just entityColumn, and converts the single cell with the converter
 * registered for the column's type. Zero rows yield null; more than one row raises a localized
 * error that names this object's id.
 */
package service.loading;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.DataConverterProvider;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.springframework.context.support.MessageSourceAccessor;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariable;
import ru.cg.webbpm.modules.core.runtime.api.LocalizedException;
import ru.cg.webbpm.modules.core.runtime.api.MessageBundleUtils;
import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.LoadDao;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.annotation.LocalGraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.filter.FilterOperation;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.field.FieldDefaultValueService;

public class BpmnDefaultValueByEntityGraphServiceV2 extends Behavior implements FieldDefaultValueService<Object> {

	private static final MessageSourceAccessor MESSAGE_SOURCE = MessageBundleUtils.createAccessor("messages/default_value_messages");

	@NotNull
	public LoadDao loadDao;

	@LocalGraphSource(sourceFieldName = "loadDao")
	@NotNull
	public EntityColumn entityColumn;

	public BpmnVariable bpmnVariable;

	@Override
	public void start() {
		super.start();
	}

	@Override
	public Object loadDefaultValue() {
		LoadOptions loadOptions = createLoadOptions();
		List<TableRow> loadedRows = loadDao.load(Collections.singleton(entityColumn), loadOptions);
		if (loadedRows.isEmpty()) {
			return null;
		}
		// The limit of 2 set in createLoadOptions is enough to tell one row from many: a second
		// row means the filter did not pick a unique record.
		if (loadedRows.size() > 1)
			throw new LocalizedException(
					"default.value.loading.too.many.rows",
					MESSAGE_SOURCE,
					new Object[]{getObjectId()});

		DataConverter dataConverter = DataConverterProvider.getDataConverter(entityColumn.getType());
		return dataConverter.convertValueForLoad(loadedRows.get(0).get(entityColumn));
	}


	private LoadOptions createLoadOptions() {
		LoadOptions loadOptions = new LoadOptions();
		loadOptions.setLimit(2);
		addPkFilter(loadOptions);
		return loadOptions;
	}

	private void addPkFilter(LoadOptions loadOptions) {
		// Without a variable value no filter is added, so the query spans the whole table and
		// succeeds only if that table holds at most one row.
		if (bpmnVariable == null || bpmnVariable.getValue() == null) {
			return;
		}
		Set<EntityColumn> pkColumns = loadDao.getPkFields();
		if (pkColumns.isEmpty()) {
			return;
		}

		// Only the first column from the key set's iterator is matched, so a multi-column key is
		// filtered on one of its columns alone.
		EntityFilter pkFilter = new EntityFilter(bpmnVariable.getValue(), FilterOperation.EQUAL, pkColumns.iterator().next());
		loadOptions.setEntityFilters(Collections.singletonList(pkFilter));
	}
}
