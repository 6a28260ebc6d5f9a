/*
 * Loads one default value from entityColumn with no row filter at all, so the column's table is
 * expected to hold a single row. loadDefaultValue asks loadDao for that one column with a limit of
 * 2. It returns null when no row comes back and throws a localized too-many-rows error carrying
 * this object's id when two do. Otherwise it converts the cell with the converter chosen by the
 * column type.
 */
package service.loading;

import component.field.dataconvert.DataConverter;
import component.field.dataconvert.DataConverterProvider;

import java.util.Collections;
import java.util.List;

import org.springframework.context.support.MessageSourceAccessor;

import ru.cg.webbpm.modules.core.runtime.api.LocalizedException;
import ru.cg.webbpm.modules.core.runtime.api.MessageBundleUtils;
import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.LoadDao;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.annotation.LocalGraphSource;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.field.FieldDefaultValueService;

public class DefaultValueByEntityGraphServiceV2 extends Behavior implements FieldDefaultValueService<Object> {

	private static final MessageSourceAccessor MESSAGE_SOURCE = MessageBundleUtils.createAccessor("messages/default_value_messages");

	@NotNull
	public LoadDao loadDao;

	@LocalGraphSource(sourceFieldName = "loadDao")
	@NotNull
	public EntityColumn entityColumn;

	@Visible(predicate = "false")
	public String bpmnVariable;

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
		// Two rows are enough to detect a non-unique result without reading the whole table; with
		// exactly one row the value is returned.
		loadOptions.setLimit(2);

		return loadOptions;
	}

}
