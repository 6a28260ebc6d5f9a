/*
 * Builds the task list for a Gantt chart from configured columns. loadModels loads task rows
 * through loadDao, walking the taskIdColumn/parentIdColumn hierarchy under the given filters, and
 * converts each row to a GanttTaskModel. It then fills in per-task dependency ids from a second
 * dao query and child ids computed from the loaded models themselves. The column fields and
 * loadDao must be set, and start() from the base class must have run, because getColumnsToLoad and
 * the row conversion read the Gantt display column configuration that start() loads.
 */
package service.gantt;

import dao.gantt.GanttChartLoadDao;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import model.Filter;
import model.gantt.GanttTaskModel;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.annotation.GraphSource;
import ru.cg.webbpm.modules.database.bean.annotation.TypedColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumnType;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class GanttChartServiceImpl extends GanttLoadingService implements GanttChartService {
    /**
     * Идентификатор задачи
     */
    @GraphSource(value = GridGraphSource.class, scanMode = GraphSource.ScanMode.SELF)
    @NotNull
    @TypedColumn(colTypes = EntityColumnType.NUMERIC)
    public EntityColumn taskIdColumn;

    /**
     * Наименование задачи
     */
    @GraphSource(value = GridGraphSource.class, scanMode = GraphSource.ScanMode.SELF)
    @NotNull
    @TypedColumn(colTypes = {EntityColumnType.STRING, EntityColumnType.ENUM})
    public EntityColumn taskNameColumn;

    /**
     * Дата создания задачи
     */
    @GraphSource(value = GridGraphSource.class, scanMode = GraphSource.ScanMode.SELF)
    @NotNull
    @TypedColumn(colTypes = EntityColumnType.DATETIME)
    public EntityColumn taskCreateDateColumn;

    /**
     * Дата исполнения задачи
     */
    @GraphSource(value = GridGraphSource.class, scanMode = GraphSource.ScanMode.SELF)
    @NotNull
    @TypedColumn(colTypes = EntityColumnType.DATETIME)
    public EntityColumn taskDueDateColumn;

    /**
     * Идентификатор задачи, в которую раскрывается иерархия задач
     */
    @GraphSource(value = GridGraphSource.class, scanMode = GraphSource.ScanMode.SELF)
    @NotNull
    @TypedColumn(colTypes = EntityColumnType.NUMERIC)
    public EntityColumn parentIdColumn;

    /**
     * Идентификатор первой задачи, с которой связана зависимость
     */
    @GraphSource(value = GridGraphSource.class, scanMode = GraphSource.ScanMode.SELF)
    @NotNull
    @TypedColumn(colTypes = EntityColumnType.NUMERIC)
    public EntityColumn taskLinkTaskIdColumn;

    /**
     * Идентификатор второй задачи, с которой связана зависимость
     */
    @GraphSource(value = GridGraphSource.class, scanMode = GraphSource.ScanMode.SELF)
    @NotNull
    @TypedColumn(colTypes = EntityColumnType.NUMERIC)
    public EntityColumn taskLinkTaskDependedOnIdColumn;

    /**
     * Статус задачи
     */
    @GraphSource(value = GridGraphSource.class, scanMode = GraphSource.ScanMode.SELF)
    @NotNull
    @TypedColumn(colTypes = {EntityColumnType.STRING, EntityColumnType.ENUM})
    public EntityColumn taskStatusCodeColumn;

    //Объект для загрузки данных по задачам
    public GanttChartLoadDao loadDao;

    /**
     * The filters go only into the task load; the dependency query below is not passed them.
     */
    @Override
    public List<GanttTaskModel> loadModels(Filter[] filters) {
        LoadOptions loadOptions = new LoadOptions();
        loadOptions.setEntityFilterGroup(getEntityFilterGroup(filters));
        // The loaded column set is the fixed task columns plus every column the Gantt display
        // columns reference; each row becomes one model, in load order.
        List<GanttTaskModel> models = loadDao
                .loadRecursively(taskIdColumn,
                        parentIdColumn,
                        getColumnsToLoad(),
                        loadOptions)
                .stream()
                .map(this::convertToGanttTaskModel)
                .collect(Collectors.toList());
        // Keys are dependent task ids and values the ids they depend on; built from the link
        // columns, which are not part of the task load.
        Map<Long /*Идентификатор зависимой задачи*/, List<Long> /*Идентификаторы задач, от которых она зависит*/> dependOnTaskIdsMapping =
                loadDao.getDependOnTaskIdsMapping(
                        taskIdColumn,
                        taskLinkTaskIdColumn,
                        taskLinkTaskDependedOnIdColumn);
        // Computed in memory from the parentId of the loaded models, so only children present in
        // this result are listed.
        Map<Long /*Идентификатор родительской задачи*/, List<Long> /*Идентификаторы дочерних задач*/> childTaskIdsMapping =
                getChildTaskIdsMapping(models);
        // Map.get returns null for a task with no dependencies or no children, so those model
        // fields end up null rather than an empty list.
        models.forEach(model -> {
            model.setDependOnTaskIds(dependOnTaskIdsMapping.get(model.getId()));
            model.setChildTaskIds(childTaskIdsMapping.get(model.getId()));
        });
        return models;
    }

    /**
     * Groups loaded task ids by parent id, keeping model order; root tasks with a null parent are
     * skipped. Example: tasks 1 (no parent), 2 (parent 1) and 3 (parent 1) give {1=[2, 3]}. A
     * parent id whose task was not loaded still gets an entry.
     */
    protected Map<Long /*Идентификатор родительской задачи*/, List<Long> /*Идентификаторы дочерних задач*/> getChildTaskIdsMapping(List<GanttTaskModel> models) {
        Map<Long, List<Long>> childTaskIdsMapping = new HashMap<>();
        models.stream()
                .filter(model -> model.getParentId() != null)
                .forEach(model -> {
                    List<Long> childIds = childTaskIdsMapping.computeIfAbsent(model.getParentId(), k -> new ArrayList<>());
                    childIds.add(model.getId());
                });
        return childTaskIdsMapping;
    }

    /**
     * A HashSet, so a column that is both a fixed task column and referenced by a display column
     * is requested once, as far as EntityColumn equality allows; the link columns are not included
     * here.
     */
    protected Set<EntityColumn> getColumnsToLoad() {
        Set<EntityColumn> entityColumns = new HashSet<>();
        entityColumns.addAll(Arrays.asList(
                taskIdColumn,
                taskNameColumn,
                parentIdColumn,
                taskCreateDateColumn,
                taskDueDateColumn,
                taskStatusCodeColumn
        ));
        // Display columns come from the configuration read in start(); calling this before start()
        // fails on the null configuration.
        entityColumns.addAll(getGanttEntityColumns());
        return entityColumns;
    }

    /**
     * The casts assume the row yields a Long id and parent id, a String name and status, and
     * java.sql.Date dates. Null values pass; any other runtime type throws ClassCastException.
     * Extra display values go into data, keyed by client column name.
     */
    protected GanttTaskModel convertToGanttTaskModel(TableRow row) {
        Map<String, Object> data = collectData(row);
        return new GanttTaskModel.Builder((Long) row.get(taskIdColumn))
                .name((String) row.get(taskNameColumn))
                .parentId((Long) row.get(parentIdColumn))
                .createDate((Date) row.get(taskCreateDateColumn))
                .dueDate((Date) row.get(taskDueDateColumn))
                .status((String) row.get(taskStatusCodeColumn))
                .data(data)
                .build();
    }
}
