/*
 * Base form DAO: reads come from DefaultLoadDao, while save and both delete methods go to a
 * DefaultSaveDao and a DefaultDeleteDao. afterPropertiesSet creates both over the same graph and
 * DSL provider. loadGraphTablesPKValues matches the main table's key against keyValues. In one
 * query it returns the non-null primary key values of every graph table that has a primary key.
 */
package dao.container;

import database.dao.DefaultDeleteDao;
import database.dao.DefaultLoadDao;
import database.dao.DefaultSaveDao;

import java.text.MessageFormat;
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

import org.jooq.Condition;
import org.jooq.DSLContext;
import org.jooq.SelectJoinStep;

import ru.cg.webbpm.modules.database.api.bean.TableFieldData;
import ru.cg.webbpm.modules.database.api.dao.DeleteDao;
import ru.cg.webbpm.modules.database.api.dao.SaveDao;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;
import ru.cg.webbpm.modules.database.api.utils.QueryUtils;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultEntityGraph;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultGraphNode;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.metadata.Table;

public class FormDaoImpl extends DefaultLoadDao implements FormDao {

	/**
	 * Both stay null until afterPropertiesSet runs, so save and delete depend on that call.
	 */
	protected SaveDao saveDao;
	protected DeleteDao<Object> deleteDao;

	public FormDaoImpl() {
	}

	/**
	 * Lets subclasses supply the graph, DSL context and provider directly.
	 */
	protected FormDaoImpl(DefaultEntityGraph graph, DSLContext dsl, DslProvider dslProvider) {
		super(graph, dsl, dslProvider);
	}

	/**
	 * Runs after injection; each DAO also receives the parent's databaseStructureManager.
	 */
	@SuppressWarnings("unchecked")
	@PostConstruct
	protected void afterPropertiesSet(){
		this.saveDao = new DefaultSaveDao(this.graph, getDsl(null), this.dslProvider);
		((DefaultSaveDao) this.saveDao).setDatabaseStructureManager(this.databaseStructureManager);
		this.deleteDao = new DefaultDeleteDao(this.graph, getDsl(null), this.dslProvider);
		((DefaultDeleteDao)this.deleteDao).setDatabaseStructureManager(this.databaseStructureManager);
	}

	@Override
	public Map<EntityColumn, Object> loadGraphTablesPKValues(Object ... keyValues) {
		final DefaultGraphNode mainNode = this.graph.getMainNode();
		Optional<Table> mainTable = this.getStructureTable(mainNode);
		// The main table's structure is needed to build its key conditions, so a missing table
		// throws instead of giving an empty map.
		if (!mainTable.isPresent()) {
			throw new IllegalArgumentException(MessageFormat.format("Table {0}.{1} not found.", mainNode.getSchemaName(), mainNode.getTableName()));
		} else {
			final Set<EntityColumn> pkColumns = this.graph.getNodes().stream().filter((node) -> {
				Optional<Table> structureTable = this.getStructureTable(node);
				return structureTable.isPresent() && structureTable.get().getPrimaryKey() != null;
			}).map(this::getGraphNodeTablePkFields).flatMap(Arrays::stream).collect(Collectors.toSet());
			// Matches keyValues to the main table's primary key columns under the main node's
			// alias.
			List<Condition> whereConditions = QueryUtils.getConditionsForPrimaryKey(mainTable.get(), mainNode.getAlias(), keyValues);
			SelectJoinStep<org.jooq.Record> selectStep = this.getColumnSelectStep(pkColumns);
			org.jooq.Record record = this.buildWhereStep(selectStep, whereConditions).fetchOne();
			// When no row matches, the result is an empty map, not an exception.
			if (record == null) {
				return Collections.emptyMap();
			} else {
				// Null values are left out because Collectors.toMap throws on null; only keys that
				// have values appear in the result.
				return pkColumns.stream().filter(new Predicate<EntityColumn>() {
					@Override
					public boolean test(EntityColumn entityColumn) {
						return record.getValue(QueryUtils.toJooqField(entityColumn)) != null;
					}
				}).collect(Collectors.toMap(Function.identity(), (tableField) ->
						record.getValue(QueryUtils.toJooqField(tableField))));
			}
		}
	}

	@Override
	public List<TableFieldData> save(Map<EntityColumn, Object> map) {
		return this.saveDao.save(map);
	}

	public void delete(ru.cg.webbpm.modules.database.bean.Table table, Object ... keyValues) {
		this.deleteDao.delete(table, keyValues);
	}

	@Override
	public void delete(List<EntityFilter> list) {
		this.deleteDao.delete(list);
	}

}
