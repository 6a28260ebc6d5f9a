package database.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Stack;
import java.util.stream.Collectors;

import org.jooq.Condition;
import org.jooq.DSLContext;
import org.jooq.DeleteWhereStep;
import org.jooq.Field;
import org.jooq.InsertResultStep;
import org.jooq.InsertSetMoreStep;
import org.jooq.InsertSetStep;
import org.jooq.Record;
import org.jooq.UpdateConditionStep;
import org.jooq.UpdateSetFirstStep;
import org.jooq.UpdateSetMoreStep;
import org.jooq.impl.DSL;
import org.springframework.context.support.MessageSourceAccessor;

import ru.cg.webbpm.modules.core.runtime.api.LocalizedException;
import ru.cg.webbpm.modules.core.runtime.api.MessageBundleUtils;
import ru.cg.webbpm.modules.database.api.bean.GraphNodeValues;
import ru.cg.webbpm.modules.database.api.bean.TableFieldData;
import ru.cg.webbpm.modules.database.api.dao.SaveDao;
import ru.cg.webbpm.modules.database.api.entity_graph.EntityGraphUtils;
import ru.cg.webbpm.modules.database.api.entity_graph.dao.DefaultGraphDao;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;
import ru.cg.webbpm.modules.database.api.utils.QueryUtils;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultEntityGraph;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultGraphBinding;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultGraphNode;
import ru.cg.webbpm.modules.database.bean.entity_graph.EmptyEntityAction;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

/**
 * Default implementation class of {@link SaveDao}
 */
public class DefaultSaveDao extends DefaultGraphDao implements SaveDao {
	private static final MessageSourceAccessor MESSAGE_SOURCE = MessageBundleUtils.createAccessor(
			"messages/default_dao_messages"
	);

	public DefaultSaveDao() {
	}

	/**
	 * @param graph - instance of {@link DefaultEntityGraph}
	 * @param dsl - instance of {@link DSLContext}
	 * @param dslProvider - instance of {@link DslProvider}
	 */
	public DefaultSaveDao(DefaultEntityGraph graph, DSLContext dsl, DslProvider dslProvider) {
		super(graph, dsl, dslProvider);
	}

	/**
	 * Method for saving data to database based on the entity graph.
	 * All data which is to be saved is grouped by its entity.
	 * After grouping, {@link EntityGraphUtils} builds a stack of entity levels to be saved to database.
	 * Nodes that end up empty may be deleted with {@link #delete(DefaultGraphNode, List)} after all saves are done.
	 * @param dataMap - map of info with value to be saved
	 * @return primary key data of the saved entities
	 */
	@Override
	public List<TableFieldData> save(Map<EntityColumn, Object> dataMap) {
		Map<String, List<TableFieldData>> tables = groupSaveObjects(dataMap);
		HashMap<DefaultGraphNode, List<TableFieldData>> savedTables = new HashMap<>();

		Stack<List<DefaultGraphNode>> entitySaveQueue = EntityGraphUtils.getEntitySaveStack(graph);

		Stack<GraphNodeValues> graphNodeValuesToDelete = new Stack<>();
		// Levels are popped from the stack, so the level pushed last is saved first, and a node
		// saved earlier hands its key values on to the nodes bound to it.
		while (!entitySaveQueue.isEmpty()) {
			List<DefaultGraphNode> graphNodes = entitySaveQueue.pop();
			for (DefaultGraphNode node : graphNodes) {
				// Nodes with no submitted data still go through the loop with an empty list, so
				// they can receive reference values, be saved as empty or be deleted.
				List<TableFieldData> tableValues = tables.get(node.getAlias());
				if (tableValues == null) {
					tableValues = new ArrayList<>();
				}

				// Every node must resolve its primary key columns; without them neither the update
				// condition nor the returned keys can be built.
				EntityColumn[] graphNodeTablePkFields = getGraphNodeTablePkFields(node);
				if (graphNodeTablePkFields == null) {
					String nodeDescription = node.getAlias() + ": " + node.getSchemaName() + "." + node.getTableName();
					throw new LocalizedException("primary_key_is_not_found", MESSAGE_SOURCE,
							new Object[]{nodeDescription});
				}
				List<EntityColumn> pkFieldList = Arrays.asList(graphNodeTablePkFields);
				List<TableFieldData> pkValues = tableValues.stream()
						.filter(fieldData -> pkFieldList.contains(fieldData.getField())).collect(Collectors.toList());
				// Any submitted primary key value, even a single one, makes this an update instead
				// of an insert.
				boolean isUpdate = !pkValues.isEmpty();

				List<TableFieldData> childEntityRefValues = new ArrayList<>();
				for (Map.Entry<DefaultGraphNode, List<TableFieldData>> previousNodeEntry : savedTables.entrySet()) {
					// Only nodes already saved on this pass are checked, so a reference column can
					// be filled only when the referenced node was saved at an earlier level.
					DefaultGraphBinding graphBinding = graph.getBindingExistBetween(node, previousNodeEntry.getKey());
					if (graphBinding != null) {
						EntityColumn[] fieldsArray = graphBinding.getRefOnColumns();
						List<TableFieldData> tableFieldDatas = previousNodeEntry.getValue();

						// Saved key values are matched to the binding's reference columns by
						// position, so the order of the binding's columns must follow the saved
						// key order; a key with more values than the binding has columns raises an
						// index error.
						int idx = 0;
						for (TableFieldData tableFieldData : tableFieldDatas) {
							childEntityRefValues.add(new TableFieldData(fieldsArray[idx++], tableFieldData.getData()));
						}
					}
				}

				// A reference value is added only when no submitted value already has a column of
				// that name, so explicitly submitted data wins over the inherited key.
				addChildRefValues(tableValues, childEntityRefValues);

				List<TableFieldData> tableValuesWithoutPk = new ArrayList<>(tableValues);
				tableValuesWithoutPk.removeAll(pkValues);
				EmptyEntityAction emptyEntityAction = node.getEmptyEntityAction();
				boolean hasTableValues = hasTableValues(tableValuesWithoutPk);
				// True when the only non-null values left are the inherited references, for
				// example when a single foreign key column was filled and nothing else.
				boolean hasOnlyFKValues = isHasOnlyFKValues(childEntityRefValues, tableValuesWithoutPk);
				if (hasTableValues && !hasOnlyFKValues) {
					insertOrUpdate(savedTables, node, tableValues, pkFieldList, isUpdate);
				} else {
					// Reached when the node has no own data; the node's empty-entity action
					// decides whether to save it anyway, delete the stored row or do nothing.
					switch (emptyEntityAction) {
						case SAVE: {
							insertOrUpdate(savedTables, node, tableValues, pkFieldList, isUpdate);
							break;
						}
						case IGNORE_OR_DELETE: {
							if (isUpdate && !hasOnlyFKValues) {
								prepareForDelete(savedTables, graphNodeValuesToDelete, node, pkValues);
							} else if (hasOnlyFKValues) {
								insertOrUpdate(savedTables, node, tableValues, pkFieldList, isUpdate);
							}
							break;
						}
						case IGNORE_OR_DELETE_IF_ONLY_FK_VALUES_PRESENT: {
							// Deletes an existing row when nothing but references remain, or when
							// both the own values and the references are all null.
							if (isUpdate && (hasOnlyFKValues || allValuesAreNull(tableValuesWithoutPk) && allValuesAreNull(childEntityRefValues))) {
								prepareForDelete(savedTables, graphNodeValuesToDelete, node, pkValues);
							}
							break;
						}
					}
				}
				// pass the existing pk values on to the nodes referencing this one
				if (isUpdate && !hasTableValues) {
					// putIfAbsent keeps the null keys written by prepareForDelete, so a row queued
					// for deletion is not handed on as a live reference.
					savedTables.putIfAbsent(node, pkValues);
				}
			}
		}

		// Deletes run only after every insert and update, and in reverse order of queuing, so rows
		// saved later in the pass are removed first.
		while (!graphNodeValuesToDelete.isEmpty()) {
			GraphNodeValues nodeValues = graphNodeValuesToDelete.pop();
			delete(nodeValues.getDefaultGraphNode(), nodeValues.getValues());
		}

		List<TableFieldData> pkValues = new LinkedList<>();
		savedTables.values().forEach(pkValues::addAll);
		return pkValues;
	}

	/**
	 * The comparison checks size and containment only, so it relies on TableFieldData equality and
	 * ignores ordering. A node without inherited references has no FK values, so it is false there.
	 */
	protected boolean isHasOnlyFKValues(List<TableFieldData> childEntityRefValues,
										List<TableFieldData> tableValuesWithoutPk) {
		List<TableFieldData> tableValuesWithoutPKAndNullValues = tableValuesWithoutPk.stream().filter(
				tableFieldData -> tableFieldData.getData() != null).collect(Collectors.toList());
		return !childEntityRefValues.isEmpty() && listsAreEqual(childEntityRefValues, tableValuesWithoutPKAndNullValues);
	}

	/**
	 * An empty list and a list holding only nulls both count as having no table values.
	 */
	protected boolean hasTableValues(List<TableFieldData> tableValuesWithoutPk) {
		return !tableValuesWithoutPk.isEmpty() && !allValuesAreNull(tableValuesWithoutPk);
	}

	/**
	 * Queues the row for deletion and records null keys for the node so that later nodes write
	 * null into their references.
	 */
	private void prepareForDelete(HashMap<DefaultGraphNode, List<TableFieldData>> savedTables,
								  Stack<GraphNodeValues> graphNodeValuesToDelete,
								  DefaultGraphNode node,
								  List<TableFieldData> pkValues) {
		graphNodeValuesToDelete.push(new GraphNodeValues(node, pkValues));
		// nodes referencing the record to be deleted get null references to it
		List<TableFieldData> pkValuesForParentNodes = pkValues.stream()
				.map(tableFieldData -> new TableFieldData(tableFieldData.getField(), null))
				.collect(Collectors.toList());
		savedTables.put(node, pkValuesForParentNodes);
	}

	private void addChildRefValues(List<TableFieldData> tableValues,
								   List<TableFieldData> childEntityRefValues) {
		childEntityRefValues.stream()
				.filter(childRefData -> !containsInSaveData(childRefData, tableValues))
				.forEach(tableValues::add);
	}

	private boolean containsInSaveData(TableFieldData data, List<TableFieldData> tableValuesForSave) {
		return tableValuesForSave.stream().anyMatch(saveFieldData -> saveFieldData.getField().getName().equals(data.getField().getName()));
	}

	/**
	 * Method for updating/inserting data into database
	 *
	 * @param savedTables  - saved primary key data by graph node
	 * @param node         - graph node to be saved
	 * @param tableValues  - list of saved entity data
	 * @param pkFieldList  - primary key columns of the node's table
	 * @param isUpdate     - flag which defines if it is more appropriate do perform update or insert
	 */
	protected void insertOrUpdate(
			HashMap<DefaultGraphNode, List<TableFieldData>> savedTables,
			DefaultGraphNode node,
			List<TableFieldData> tableValues,
			List<EntityColumn> pkFieldList,
			boolean isUpdate) {
		if (isUpdate) {
			update(savedTables, node, tableValues, pkFieldList);
		} else {
			insert(savedTables, node, tableValues, pkFieldList);
		}
	}

	/**
	 * Equal sizes plus containAll is enough only when neither list holds duplicates; with
	 * duplicates this can report lists as equal when they are not.
	 */
	private boolean listsAreEqual(List<TableFieldData> list, List<TableFieldData> anotherList) {
		return list.size() == anotherList.size() && list.containsAll(anotherList);
	}

	private boolean allValuesAreNull(List<TableFieldData> tableValues) {
		return tableValues.stream().noneMatch(tableFieldData -> tableFieldData.getData() != null);
	}

	/**
	 * Method for updating the row in database by primary key. Fields with primary key are used for identifying which row
	 * to update, others is to be updated
	 * @param tableValues - fields data and their values to be updated
	 * @param pkFieldList - primary key columns of the node's table
	 */
	protected void update(
			HashMap<DefaultGraphNode, List<TableFieldData>> savedTables,
			DefaultGraphNode node,
			List<TableFieldData> tableValues,
			List<EntityColumn> pkFieldList
	) {
		// Primary key values are kept apart from the SET clause and used only in the WHERE clause.
		UpdateSetFirstStep updateSetFirstStep = getDsl(null).update(getTableWithAlias(node).as(node.getAlias()));
		UpdateSetMoreStep updateSetMoreStep = null;
		List<TableFieldData> savedPkFieldDatas = new ArrayList<>();
		for (TableFieldData tableFieldData : tableValues) {
			if (pkFieldList.contains(tableFieldData.getField())) {
				savedPkFieldDatas.add(tableFieldData);
				continue;
			}
			Field<?> field = QueryUtils.toJooqField(tableFieldData.getField(), getDsl(null).dialect(), false);
			updateSetMoreStep = updateSetFirstStep.set(field, tableFieldData.getData());
		}
		// When only key values were supplied, no statement runs, but the key values are still
		// recorded for the node.
		if (updateSetMoreStep != null) {
			UpdateConditionStep step = null;
			for (EntityColumn entityColumn : pkFieldList) {
				Field field = DSL.field(DSL.name(entityColumn.getName()));
				// Each key column must have a value in tableValues; a missing one makes get()
				// throw NoSuchElementException.
				TableFieldData data = tableValues.stream().filter(fieldData -> fieldData.getField().equals(entityColumn)).findFirst().get();
				Condition condition = field.eq(data.getData());
				if (step == null) {
					step = updateSetMoreStep.where(condition);
				} else {
					step = step.and(condition);
				}
			}
			if (step == null) {
				throw new IllegalStateException("Pkfields condition not found");
			}
			step.execute();
		}
		// The recorded keys are taken from tableValues, so a key column without a submitted value
		// is left out here.
		savedTables.put(node, savedPkFieldDatas);
	}

	/**
	 * Method for inserting data into database
	 * @param tableValues - map of values and fields defining column names where values are to be inserted into
	 * @param pkFieldList - primary key columns whose generated values are returned
	 */
	private void insert(HashMap<DefaultGraphNode, List<TableFieldData>> savedTables, DefaultGraphNode node, List<TableFieldData> tableValues, List<EntityColumn> pkFieldList) {
		InsertSetStep insertSetStep = getDsl(null).insertInto(getTableWithAlias(node));
		InsertSetMoreStep insertSetMoreStep = null;

		for(TableFieldData tableFieldData : tableValues) {
			Field<?> field = QueryUtils.toJooqField(tableFieldData.getField(), getDsl(null).dialect(), false);
			insertSetMoreStep = insertSetStep.set(field, tableFieldData.getData());
		}

		// When there are no values at all, nothing is inserted and the node gets no entry in
		// savedTables.
		if (insertSetMoreStep != null) {
			Field[] fields = new Field[pkFieldList.size()];
			for (int i = 0; i < pkFieldList.size(); i++) {
				EntityColumn pkColumn = pkFieldList.get(i);
				fields[i] = DSL.field(DSL.name(pkColumn.getName()));
			}
			// The generated key columns are read back with RETURNING so that dependent nodes can
			// refer to the new row.
			InsertResultStep insertResultStep = insertSetMoreStep.returning(fields);
			Record record = insertResultStep.fetchOne();

			if (record == null) {
				String entity = node.getAlias();
				String table = node.getSchemaName() + "." + node.getTableName();
				String field = getFields(fields);
				throw new LocalizedException("no_id_returned_for_inserted_record", MESSAGE_SOURCE, new Object[]{entity, field, table});
			}
			// Returned key values keep the same order as pkFieldList, which is the order used
			// later when the references are mapped.
			List<TableFieldData> savedFieldDatas = new ArrayList<>(pkFieldList.size());
			for (int i = 0; i < pkFieldList.size(); i++) {
				savedFieldDatas.add(new TableFieldData(pkFieldList.get(i), record.getValue(fields[i])));
			}
			savedTables.put(node, savedFieldDatas);
		}
	}

	private String getFields(Field[] fields) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			sb.append(field.getName());
			if (i + 1 != fields.length) {
				sb.append(", ");
			}
		}
		return sb.toString();
	}

	/**
	 * Deletes the row of the node's table identified by the given primary key values
	 * @param node - node for which the row needs to be deleted
	 * @param pkValues - primary key values of the row
	 */
	private void delete(DefaultGraphNode node, List<TableFieldData> pkValues) {
		DeleteWhereStep deleteWhereStep = getDsl(null).delete(getTableWithAlias(node).as(node.getAlias()));
		List<Condition> whereConditions = new ArrayList<>(pkValues.size());
		for (TableFieldData pkValue : pkValues) {
			Field field = DSL.field(DSL.name(pkValue.getField().getName()));
			Condition condition = field.eq(pkValue.getData());
			whereConditions.add(condition);
		}
		// The conditions are combined with AND; an empty key list would give an unrestricted
		// delete.
		deleteWhereStep.where(whereConditions).execute();
	}

	/**
	 * Builds a stack of entity lists to save in the database, level by level starting from the root nodes.
	 * If a node is reached again from another level, it is removed from the level it was placed on before
	 * and kept on the current one.
	 * @return stack of entity lists to be saved
	 */
	private Stack<List<DefaultGraphNode>> getEntitySaveStack() {
		// A binding at matrix[i][j] points from node i to node j, and the walk visits the nodes
		// level by level starting from the roots.
		DefaultGraphBinding[][] indexMatrix = graph.getMatrix();
		Queue<Integer> graphNodesToGo = getRootNodeIndexes();
		Queue<Integer> newLevelNodesToGo = new LinkedList<>();
		LinkedList<Integer> passedNodes = new LinkedList<>();
		Stack<List<DefaultGraphNode>> entitySaveQueue = new Stack<>();
		List<DefaultGraphNode> levelSaveEntities = new LinkedList<>();
		List<DefaultGraphNode> lastSaved = graphNodesToGo.stream().map(this.graph::getNodeByIndex).collect(Collectors.toList());
		entitySaveQueue.push(lastSaved);
		while (!graphNodesToGo.isEmpty()) {
			int currentIndex = graphNodesToGo.poll();
			for (int j = 0; j < indexMatrix[currentIndex].length; j++) {
				DefaultGraphBinding graphBinding = indexMatrix[currentIndex][j];
				if (graphBinding != null) {
					DefaultGraphNode graphBindingNode = graph.getNodeByIndex(j);
					if (!passedNodes.contains(j)) {
						passedNodes.add(j);
						newLevelNodesToGo.add(j);
					} else {
						// if the index node is already present in the save list we must postpone its save operation
						// to level where it is needed
						removeNodeFromHigherLevel(entitySaveQueue, graphBindingNode);
					}
					if (!levelSaveEntities.contains(graphBindingNode)) {
						levelSaveEntities.add(graphBindingNode);
					}
				}

			}
			// Once the current level is used up, its collected nodes are pushed and the next level
			// begins.
			if (graphNodesToGo.isEmpty()) {
				if (!levelSaveEntities.isEmpty()) {
					entitySaveQueue.push(levelSaveEntities);
				}
				if (!newLevelNodesToGo.isEmpty()) {
					// The same queue object becomes both the current and the next level, so nodes
					// found from here on are appended to the level being walked.
					graphNodesToGo = newLevelNodesToGo;
					levelSaveEntities = new LinkedList<>();
				}
			}
		}

		return entitySaveQueue;
	}

	/**
	 * Method that removes entity node from the first level of the stack containing it
	 * @param entitySaveStack - stack of lists with entities that are to be saved
	 * @param graphBindingNode - entity node that needs to be removed from the higher level
	 */
	private void removeNodeFromHigherLevel(Stack<List<DefaultGraphNode>> entitySaveStack, DefaultGraphNode graphBindingNode) {
		Optional<List<DefaultGraphNode>> optional = entitySaveStack.stream().filter(defaultGraphNodes -> defaultGraphNodes.contains(graphBindingNode)).findFirst();
		if (optional.isPresent()) {
			List<DefaultGraphNode> highLevelNodeList = optional.get();
			highLevelNodeList.remove(graphBindingNode);
		}
	}

	/**
	 * Method which groups table fields and values to be saved by their entity
	 * @param dataMap - map of info with value to be saved
	 * @return map identifying fields data to its entity
	 */
	private Map<String, List<TableFieldData>> groupSaveObjects(Map<EntityColumn, Object> dataMap) {
		HashMap<String, List<TableFieldData>> result = new HashMap<>();
		for (Map.Entry<EntityColumn, Object> entry : dataMap.entrySet()) {
			String fieldTable = entry.getKey().getEntity();
			// Columns are grouped by their entity, and that value has to match the node alias used
			// when looking the groups up.
			List<TableFieldData> fieldDataList = result.get(fieldTable);
			if (fieldDataList == null) {
				fieldDataList = new LinkedList<>();
			}
			fieldDataList.add(new TableFieldData(entry.getKey(), entry.getValue()));
			result.put(fieldTable, fieldDataList);
		}
		return result;
	}

	/**
	 * @return indexes of the nodes that no other node binds to
	 */
	private Queue<Integer> getRootNodeIndexes() {
		// A node counts as a root when its column in the matrix holds no binding, meaning no node
		// points to it.
		int length = graph.getMatrix().length;
		Queue<Integer> roots = new LinkedList<>();
		DefaultGraphBinding[][] matrix = graph.getMatrix();
		for (DefaultGraphNode graphNode : graph.getNodes()) {
			int indexByNode = graph.getIndexByNode(graphNode);
			boolean aloneNode = true;
			for (int i = 0; i < length && aloneNode; i++) {
				if (matrix[i][indexByNode] != null) {
					aloneNode = false;
				}
			}

			if (aloneNode) {
				roots.add(indexByNode);
			}
		}
		return roots;
	}
}
