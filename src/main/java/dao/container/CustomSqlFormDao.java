/*
 * Form DAO that sends every load call to a CustomSqlLoadDao built around the configured sql and
 * parameterVariables, while saving and deleting stay with the inherited DAOs. afterPropertiesSet
 * must run first: it builds that loader after the parent's own setup. When saveSelectSql is set,
 * loadGraphTablesPKValues reads key values with that query instead of the inherited lookup.
 */
package dao.container;

import database.dao.CustomSqlLoadDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.jooq.DSLContext;
import org.springframework.beans.factory.annotation.Autowired;

import ru.cg.webbpm.modules.bpmn.workflow.api.service.VariableService;
import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.LoadDao;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;
import ru.cg.webbpm.modules.database.api.sql.param.QueryParam;
import ru.cg.webbpm.modules.database.api.utils.QueryUtils;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultEntityGraph;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.metadata.Table;
import ru.cg.webbpm.modules.security.api.runtime.SecurityContext;
import ru.cg.webbpm.modules.standard_annotations.editor.TextAreaEditor;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class CustomSqlFormDao extends FormDaoImpl {

	private final SecurityContext securityContext;

	private final VariableService variableService;

	/**
	 * Query passed to CustomSqlLoadDao; marked required and edited as a text area.
	 */
	@NotNull
	@TextAreaEditor
	public String sql;


	/**
	 * Parameters passed with sql; the empty-array default means none have to be configured.
	 */
	public QueryParam[] parameterVariables = new QueryParam[0];


	/**
	 * Read only by loadGraphTablesPKValues; null or empty selects the inherited key lookup.
	 */
	@TextAreaEditor
	public String saveSelectSql;

	/**
	 * Null until afterPropertiesSet runs, so none of the load methods below can be called before
	 * then.
	 */
	private LoadDao loadDao;

	@Autowired
	public CustomSqlFormDao(SecurityContext securityContext, VariableService variableService) {
		this.securityContext = securityContext;
		this.variableService = variableService;
	}

	/**
	 * Lets subclasses pass the graph, DSL context and provider straight to the parent.
	 */
	protected CustomSqlFormDao(DefaultEntityGraph graph, DSLContext dsl,
		DslProvider dslProvider, SecurityContext securityContext, VariableService variableService) {
		super(graph, dsl, dslProvider);
		this.securityContext = securityContext;
		this.variableService = variableService;
	}

	@PostConstruct
	@Override
	protected void afterPropertiesSet() {
		// super runs first, so the save and delete DAOs exist. sql and parameterVariables are read
		// only at this point, so reassigning those fields later does not reach loadDao.
		super.afterPropertiesSet();
		this.loadDao = new CustomSqlLoadDao(this.graph, getDsl(), this.dslProvider, this.sql, this.parameterVariables,
			this.securityContext, this.variableService);

	}


	@Override
	public List<TableRow> load(Set<EntityColumn> columns, LoadOptions loadOptions) {
		return loadDao.load(columns, loadOptions);
	}

	@Override
	public List<TableRow> load(Set<EntityColumn> columns) {
		return loadDao.load(columns);
	}

	@Override
	public TableRow loadByPK(Set<EntityColumn> columns, Object... keyValues) {
		return loadDao.loadByPK(columns, keyValues);
	}

	@Override
	public Map<EntityColumn, Object> loadGraphTablesPKValues(Object ... keyValues){
		if (saveSelectSql != null && !saveSelectSql.isEmpty()) { //В случае, когда у нас используется кастомный скрипт вставки, то загрузить PK с помощью скрипта можно лишь через РК исходной таблицы, и этот РК мы и вставили в параметры, а именно в keyValues
			// Collects the key columns of every node whose table has a primary key, in node order.
			final List<EntityColumn> pkColumns = this.graph.getNodes().stream().filter((node) -> {
				Optional<Table> structureTable = this.getStructureTable(node);
				return structureTable.isPresent() && structureTable.get().getPrimaryKey() != null;
			}).map(this::getGraphNodeTablePkFields).flatMap(Arrays::stream).collect(Collectors.toList());
			// Runs saveSelectSql as plain SQL, with keyValues as bind values; at most one result
			// row is expected.
			org.jooq.Record record = this.getDsl().resultQuery(this.saveSelectSql, keyValues).fetchOne();
			if (record == null) {
				return Collections.emptyMap();
			}
			// Null values are filtered out because Collectors.toMap throws on a null value. Each
			// column is looked up in the record by its QueryUtils field.
			return pkColumns.stream().filter(new Predicate<EntityColumn>() {
				@Override
				public boolean test(EntityColumn entityColumn) {
					return record.getValue(QueryUtils.toJooqField(entityColumn)) != null;
				}
			}).collect(Collectors.toMap(Function.identity(), (tableField) -> {
				return record.getValue(QueryUtils.toJooqField(tableField));
			}));
		} else {
			return super.loadGraphTablesPKValues(keyValues);
		}
	}
}
