/*
 * Builds a menu entry's metric text, paired with the entry's object id, either from one aggregate
 * over a DAO column or from a custom single-result loader. The editor annotations show the DAO,
 * column and function fields only when hasMetric is set and customLoad is not, and use staticUrl
 * to choose between url and processWithVariables. getItemMetricValue does not read hasMetric
 * itself; it picks its source from aggregationFunction and customLoad.
 */
package property.menu;

import dao.CustomSqlSingleResultLoader;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import model.ProcessWithVariables;
import model.menu.MenuItemMetricModel;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.LoadDao;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.AggregationFunction;
import ru.cg.webbpm.modules.database.bean.annotation.LocalGraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.AggregateFuncField;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.editor.Source;
import ru.cg.webbpm.modules.standard_annotations.editor.Visible;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.cg.webbpm.modules.webkit.annotations.Exclude;
import ru.cg.webbpm.modules.webkit.annotations.Model;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

@Model
public class MenuItem extends Behavior {

	/**
	 * Text returned when no source is configured, when the aggregate row is empty, or when the
	 * loaded value is null.
	 */
	private static final String NO_DATA = "0";

	@NotNull
	public boolean hasMetric;

	@Visible(predicate = "hasMetric==true")
	@NotNull(predicate = "hasMetric==true")
	public boolean customLoad;

	@Visible(predicate = "customLoad==true")
	@Exclude
	public CustomSqlSingleResultLoader customDao;

	@Visible(predicate = "hasMetric==true && customLoad==false")
	@Exclude
	public LoadDao dao;

	@LocalGraphSource(sourceFieldName = "dao")
	@Visible(predicate = "hasMetric==true && dao!=null")
	@NotNull(predicate = "hasMetric==true && dao!=null")
	@TypedColumn(colTypes = {EntityColumnType.NUMERIC})
	@Exclude
	public EntityColumn aggregationColumn;

	@Visible(predicate = "hasMetric==true")
	@NotNull(predicate = "hasMetric==true && aggregationColumn!=null")
	@Exclude
	public AggregationFunction aggregationFunction;

	@NotNull
	public boolean staticUrl;

	@Visible(predicate = "staticUrl==false")
	public ProcessWithVariables processWithVariables;

	@Visible(predicate = "staticUrl==true")
	@NotNull(predicate = "staticUrl==true")
	public String url;

	@Source(key = "roles")
	public String[] visibleByRoles;

	public MenuItemMetricModel getItemMetricValue() {
		// customLoad hides the DAO, so an aggregationFunction left set is not used then.
		if(aggregationFunction != null && !customLoad) {
			// One aggregate is requested, aggregationFunction applied to aggregationColumn, with
			// default LoadOptions, so dao must be set whenever a function is chosen without
			// customLoad.
			Set<AggregateFuncField> aggregateFuncFields = new HashSet<>(Collections.singleton(
					new AggregateFuncField(aggregationColumn, aggregationFunction)));
			LoadOptions aggregateFuncLoadOptions = new LoadOptions();
			TableRow tableRow = dao.loadAggregations(aggregateFuncFields, aggregateFuncLoadOptions);
			Iterator<Map.Entry<EntityColumn, Object>> iterator = tableRow.getColumnToDataMap().entrySet().iterator();
			// Only the first entry of the returned row is read, matching the single aggregate
			// requested; an empty row falls through to the "0" result at the end.
			if(iterator.hasNext()) {
				Map.Entry<EntityColumn, Object> entityColumnObjectEntry = iterator.next();
				Object value = entityColumnObjectEntry.getValue();
				String metric = value != null ? value.toString() : NO_DATA;
				return new MenuItemMetricModel(getObjectId(), metric);
			}
		} else if(customLoad) {
			// Reached only with customLoad set, so customDao must then be non-null; a loaded value
			// of 12 becomes the text "12".
			Object value = customDao.load();
			return new MenuItemMetricModel(getObjectId(), value != null ? value.toString() : NO_DATA);
		}
		return new MenuItemMetricModel(getObjectId(), NO_DATA);
	}

	public boolean getHasMetric() {
		return hasMetric;
	}

}
