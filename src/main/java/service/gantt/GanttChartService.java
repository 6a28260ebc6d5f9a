/*
 * Contract that loads Gantt task models matching the given filters.
 */
package service.gantt;

import java.util.List;

import model.Filter;
import model.gantt.GanttTaskModel;

public interface GanttChartService {
    List<GanttTaskModel> loadModels(Filter[] filters);
}
