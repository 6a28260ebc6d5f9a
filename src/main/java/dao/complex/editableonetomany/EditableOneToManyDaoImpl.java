/*
 * Loads, for one row of form values, the requested columns of entities linked to the main entity.
 * loadRowData copies foreign key values onto the key columns they reference, keeps only primary
 * key columns, groups them by entity, and selects each non-main entity's requested columns by
 * those keys. An entity with no requested columns is passed through: its foreign key columns are
 * read and fed back into loadRowData recursively. Every result merges into one TableRow.
 */
package dao.complex.editableonetomany;

import com.google.common.collect.Sets;

import dao.container.FormDaoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jooq.Condition;
import org.jooq.Field;
import org.jooq.Table;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.utils.QueryUtils;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultGraphBinding;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultGraphNode;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

public class EditableOneToManyDaoImpl extends FormDaoImpl implements EditableOneToManyDao {

	/**
	 * Example: a binding from A.b_id to B.id and the row {A.b_id=5, A.name=x}. copyFkToPk adds
	 * B.id=5. removeNonPkFields drops A.b_id and A.name when neither is a key column. groupPks
	 * then gives {B={B.id=5}}, so B is queried where id equals 5.
	 */
	public TableRow loadRowData(Map<EntityColumn, Object> row, Set<EntityColumn> columnsToLoad) {

		// All steps below change the map they work on, so they run on a copy and the caller's row
		// stays unchanged.
		final Map<EntityColumn, Object> rowCopy = new HashMap<>(row);
		graph.getBindings().forEach(binding -> copyFkToPk(binding, rowCopy));
		removeNonPkFields(rowCopy);
		final Map<String, Map<EntityColumn, Object>> groupedObjects = groupPks(rowCopy);
		final String mainEntityName = graph.getMainNode().getAlias();
		// The main entity is never queried here; only entities reached through its key values are.
		groupedObjects.remove(mainEntityName);

		// Requested columns are grouped by the same entity name, so each entity's query selects
		// only its own columns.
		final Map<String, Set<EntityColumn>> groupedColumns = groupColumns(columnsToLoad);
		// Single-element array holding the one row the lambdas below merge into.
		final TableRow[] tableRow = new TableRow[]{new TableRow()};
		// Each entity merges its columns into the same row, a recursive result included, so
		// columns gathered from other entities are kept.
		groupedObjects.forEach((entityName, pkValues) -> {
			final DefaultGraphNode node = graph.getNodeByName(entityName);
			final Set<EntityColumn> columns = groupedColumns.get(entityName);
			if (columns != null && !columns.isEmpty()) {
				tableRow[0].getColumnToDataMap().putAll(loadNode(node, columns, pkValues));
			} else {

				// For every binding whose foreign key columns lie on this entity, those columns
				// are read. The recursive call then maps them onto the referenced keys and reaches
				// entities further along the chain.
				graph.getBindings().forEach(binding -> {
					if (binding.getRefOnEntityName().equals(entityName)) {
						final Set<EntityColumn> interimColumns = Sets.newHashSet(binding.getRefOnColumns());
						final Map<EntityColumn, Object> interimRow = loadNode(node, interimColumns, pkValues);
						tableRow[0].getColumnToDataMap().putAll(loadRowData(interimRow, columnsToLoad).getColumnToDataMap());
					}
				});

			}
		});
		return tableRow[0];
	}

	// Copies the foreign key values onto the referenced columns when every foreign key column has a value.
	private void copyFkToPk(DefaultGraphBinding binding, Map<EntityColumn, Object> row) {
		final int fkSize = binding.getRefOnColumns().length;
		final List<Object> fkValues = Arrays.stream(binding.getRefOnColumns())
				.map(row::get)
				.filter(Objects::nonNull)
				.collect(Collectors.toList());

		// Partial keys are skipped: with a two-column key and one value present, fkValues has one
		// element and nothing is copied. Values are assigned by position, so the i-th foreign key
		// value goes to the i-th referenced column.
		if (fkValues.size() == fkSize) {
			int colIdx = 0;
			for (EntityColumn entityColumn : binding.getRefToColumns()) {
				row.put(entityColumn, fkValues.get(colIdx));
				colIdx++;
			}

		}
	}

	private void removeNonPkFields(Map<EntityColumn, Object> row) {
		// Holds the key columns of every graph node; a node that yields null is dropped.
		final Set<EntityColumn> allPkFields = graph.getNodes().stream()
				.map(this::getGraphNodeTablePkFields)
				.filter(Objects::nonNull)
				.flatMap(Arrays::stream)
				.collect(Collectors.toSet());
		// The loop runs over a copy because removing entries from row while iterating its own key
		// set would throw ConcurrentModificationException.
		final Map<EntityColumn, Object> rowCopy = new HashMap<>(row);
		rowCopy.keySet().forEach(entityColumn -> {
			if (!allPkFields.contains(entityColumn)) {
				row.remove(entityColumn);
			}
		});
	}

	/**
	 * Selects the given columns from the node's aliased table, where each key column equals its
	 * value. fetchOne returns null when no row matches and throws when more than one does;
	 * recordToMap turns a missing row into an empty map.
	 */
	private Map<EntityColumn, Object> loadNode(DefaultGraphNode node, Set<EntityColumn> columns, Map<EntityColumn, Object> pkValues) {
		final List<Field<?>> fields = convertEntityColumnsToJooqFields(columns);
		final Table<?> table = getTableWithAlias(node);
		final List<Condition> conditions = getPkConditions(pkValues);
		final org.jooq.Record record = getDsl()
				.select(fields)
				.from(table)
				.where(conditions)
				.fetchOne();

		return recordToMap(record, columns);
	}

	/**
	 * Each requested column is read through the same QueryUtils field mapping that loadNode used
	 * to build the select list.
	 */
	private Map<EntityColumn, Object> recordToMap(org.jooq.Record record, Set<EntityColumn> entityColumns) {
		if (record == null) {
			return new HashMap<>();
		}
		final Map<EntityColumn, Object> result = new HashMap<>();
		entityColumns.forEach(new Consumer<EntityColumn>() {
			@Override
			public void accept(EntityColumn entityColumn) {
				final Field<?> field = QueryUtils.toJooqField(entityColumn);
				result.put(entityColumn, record.getValue(field));
			}
		});
		return result;
	}

	/**
	 * Builds one equality condition per key column; loadNode's where clause joins them with AND.
	 */
	private List<Condition> getPkConditions(Map<EntityColumn, Object> pkValues) {
		final List<Condition> conditions = new ArrayList<>(pkValues.size());
		pkValues.forEach((entityColumn, value) -> {
			final Field field = QueryUtils.toJooqField(entityColumn);
			final Condition condition = field.eq(value);
			conditions.add(condition);
		});
		return conditions;
	}


	/**
	 * Groups values by their column's entity, e.g. {A.id=1, B.id=2, B.ver=3} becomes {A={A.id=1},
	 * B={B.id=2, B.ver=3}}.
	 */
	private Map<String, Map<EntityColumn, Object>> groupPks(Map<EntityColumn, Object> map) {

		final HashMap<String, Map<EntityColumn, Object>> result = new HashMap<>();

		for (Map.Entry<EntityColumn, Object> entry : map.entrySet()) {

			final String entityName = entry.getKey().getEntity();

			Map<EntityColumn, Object> entityValues = result.get(entityName);
			if (entityValues == null) {
				entityValues = new HashMap<>();
				result.put(entityName, entityValues);
			}
			entityValues.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	/**
	 * Groups columns the same way, so an entity with no requested columns has no entry and
	 * groupedColumns.get returns null for it.
	 */
	private Map<String, Set<EntityColumn>> groupColumns(Set<EntityColumn> columns) {
		final HashMap<String, Set<EntityColumn>> result = new HashMap<>();

		for (EntityColumn entityColumn : columns) {
			final String entityName = entityColumn.getEntity();

			Set<EntityColumn> entityColumns = result.get(entityName);
			if (entityColumns == null) {
				entityColumns = new HashSet<>();
				result.put(entityName, entityColumns);
			}
			entityColumns.add(entityColumn);
		}
		return result;
	}
}
