/*
 * Reads rows from the entity graph's tables with jOOQ, as plain rows, grouped aggregates, single
 * aggregate rows, a row by primary key, or a row total. Each query follows the same chain: a
 * select step for the requested columns or aggregates, a WHERE built from the load options' entity
 * filter group, optional grouping, and ordering by the options' sort fields, then a fetch. The
 * fetched records are turned into TableRow objects by helpers inherited from AbstractLoadDao.
 */
package database.dao;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jooq.Condition;
import org.jooq.DSLContext;
import org.jooq.Record;
import org.jooq.Result;
import org.jooq.SelectConnectByStep;
import org.jooq.SelectForUpdateStep;
import org.jooq.SelectHavingStep;
import org.jooq.SelectJoinStep;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.bean.TableRowWithMultiColumn;
import ru.cg.webbpm.modules.database.api.dao.option.NonPageableLoadOptions;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;
import ru.cg.webbpm.modules.database.bean.entity_graph.AggregateFuncField;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultEntityGraph;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public class TreeDefaultLoadDao extends AbstractLoadDao<NonPageableLoadOptions> {

	public TreeDefaultLoadDao() {
	}

	public TreeDefaultLoadDao(DefaultEntityGraph graph, DSLContext dsl, DslProvider dslProvider) {
		super(graph, dsl, dslProvider);
	}

	/**
	 * Delegates with withGraphConditions set to true.
	 */
	public List<TableRow> load(Set<EntityColumn> columns, NonPageableLoadOptions loadOptions) {
		return load(columns, loadOptions, true);
	}

	@Override
	public List<TableRow> load(Set<EntityColumn> columns, NonPageableLoadOptions loadOptions, boolean withGraphConditions) {
		// When PK loading is requested, the main node's primary key columns are added to the
		// caller's own set, so the set must be mutable and the caller sees them afterwards. If the
		// main node has no primary key fields, nothing is added.
		if (loadOptions.isLoadPK()) {
			EntityColumn[] graphNodeTablePkFields = getGraphNodeTablePkFields(graph.getMainNode());
			if (graphNodeTablePkFields != null) {
				Collections.addAll(columns, graphNodeTablePkFields);
			}
		}

		SelectJoinStep<Record> selectStep = getColumnSelectStep(columns);
		// The whole filter group becomes one condition, wrapped in a fixed-size list for the where
		// builder.
		List<Condition> whereConditions = Arrays.asList(getFilterCondition(loadOptions.getEntityFilterGroup()));
		SelectConnectByStep<Record> joinStep = buildWhereStep(selectStep, whereConditions, withGraphConditions);
		SelectForUpdateStep<Record> selectForUpdateStep = getOrderByStep(joinStep, loadOptions.getSortFields(), true);
		return recordListToTableFieldDataList(selectForUpdateStep.fetch(), columns);
	}

	public List<TableRow> loadAggregations(Set<EntityColumn> columns, Set<AggregateFuncField> aggregateFuncFields, NonPageableLoadOptions loadOptions) {
		SelectJoinStep<Record> selectStep = buildSelectStepWithAggregationColumns(columns, aggregateFuncFields);
		List<Condition> whereConditions = Arrays.asList(getFilterCondition(loadOptions.getEntityFilterGroup()));
		SelectConnectByStep<Record> joinStep = buildWhereStep(selectStep, whereConditions);
		// Grouping by the plain columns yields one row per distinct combination of their values,
		// with the aggregates computed within each group.
		SelectHavingStep<Record> havingStep = buildGroupByStep(joinStep, columns);
		SelectForUpdateStep<Record> selectForUpdateStep = getOrderByStep(havingStep, loadOptions.getSortFields(), false);

		Result<Record> records = selectForUpdateStep.fetch();

		// Both the plain columns and the aggregate fields are passed so that each record can be
		// split back into entity columns and aggregate values.
		return prepareResultListWithAggregateColumns(columns, aggregateFuncFields, records);
	}

	public TableRow loadAggregations(Set<AggregateFuncField> aggregateFuncFields, NonPageableLoadOptions loadOptions) {
		SelectJoinStep<Record> selectStep = getAggregateFuncFieldSelectStep(aggregateFuncFields);
		List<Condition> whereConditions = Arrays.asList(getFilterCondition(loadOptions.getEntityFilterGroup()));
		SelectConnectByStep<Record> joinStep = buildWhereStep(selectStep, whereConditions);
		SelectForUpdateStep<Record> selectForUpdateStep = getOrderByStep(joinStep, loadOptions.getSortFields(), false);

		// Only one row is read. Without a record the method returns an empty row, not null.
		Record record = selectForUpdateStep.fetchOne();
		TableRow row = new TableRow();
		if (record != null) {
			aggregateFuncFields.forEach(tableField -> {
				// Each value is looked up by the aggregate expression rebuilt from its field and
				// stored under that field's entity column.
				Object value = record.getValue(convertToAggregateFunction(tableField));
				row.put(tableField.getEntityColumn(), value);
			});
		}
		return row;
	}

	public TableRowWithMultiColumn loadMultiFieldAggregations(Set<AggregateFuncField> aggregateFuncFields,
															  NonPageableLoadOptions loadOptions) {
		SelectJoinStep<Record> selectStep = getAggregateFuncMultiFieldSelectStep(aggregateFuncFields);
		List<Condition> whereConditions = Arrays.asList(getFilterCondition(loadOptions.getEntityFilterGroup()));
		SelectConnectByStep<Record> joinStep = buildWhereStep(selectStep, whereConditions);
		SelectForUpdateStep<Record> selectForUpdateStep = getOrderByStep(joinStep, loadOptions.getSortFields(), false);

		Record record = selectForUpdateStep.fetchOne();
		TableRowWithMultiColumn row = new TableRowWithMultiColumn();
		if (record != null) {
			aggregateFuncFields.forEach(tableField -> {
				// Values are stored under the field's group of entity columns rather than under a
				// single column.
				Object value = record.getValue(convertToAggregateFunctionMultiColumns(tableField));
				row.put(tableField.getMultiColumnEntities(), value);
			});
		}
		return row;
	}

	public TableRow loadByPK(Set<EntityColumn> columns, Object... keyValues) {
		// Passes null load options to the full overload.
		return loadByPK(columns, null, keyValues);
	}

	public TableRow loadByPK(Set<EntityColumn> columns, NonPageableLoadOptions loadOptions, Object... keyValues) {
		SelectConnectByStep<Record> record = buildLoadByPkQuery(columns, loadOptions, keyValues);
		// The query is built from the given key values, and the single fetched record is converted
		// for the requested columns.
		return recordToTableFieldData(record.fetchOne(), columns);
	}

	public long getTotalRowCount(NonPageableLoadOptions loadOptions) {
		SelectForUpdateStep<Record> selectForUpdateStep = buildSelectCountWhere(getFilterCondition(loadOptions.getEntityFilterGroup()));
		Record record = selectForUpdateStep.fetchOne();

		// The first value of the single fetched record is cast to Integer and then widened to long
		// for the return.
		return (Integer) record.getValue(0);
	}
}
