package dao.gantt;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.cg.webbpm.modules.database.api.bean.TableRow;
import ru.cg.webbpm.modules.database.api.dao.LoadDao;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;

/**
 * Интерфейс DAO для загрузки данных диаграммы Ганта
 * из базы данных.
 */
public interface GanttChartLoadDao extends LoadDao {

    /**
     * Метод, возвращающий итоговый список данных диаграммы Ганта с вложенной структурой.
     *
     * @param taskIdColumn   колонка таблицы задач
     * @param parentIdColumn колонка с идентификатором родительской таблицы задач
     * @param columns        список требуемых полей
     * @param loadOptions    параметры загрузки
     * @return итоговый лист
     */
    List<TableRow> loadRecursively(EntityColumn taskIdColumn, EntityColumn parentIdColumn,
                                   Set<EntityColumn> columns, LoadOptions loadOptions);

    /**
     * Метод, возвращающий таблицу зависимостей задач
     *
     * @param taskIdColumn                     колонка идентификатора таблицы задач
     * @param taskLinkTaskIdColumn             колонка идентификатора основной задачи
     * @param taskLinkTaskDependedOnIdColumn   колонка идентификатора задачи, от которой зависит основная задача
     * @return итоговая таблица
     */
    Map<Long, List<Long>> getDependOnTaskIdsMapping(EntityColumn taskIdColumn, EntityColumn taskLinkTaskIdColumn,
                                                    EntityColumn taskLinkTaskDependedOnIdColumn);
}
