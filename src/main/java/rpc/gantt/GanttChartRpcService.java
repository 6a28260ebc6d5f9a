/*
 * Returns Gantt chart task models for the given filters by passing them unchanged to
 * GanttChartService and copying the resulting list into a GanttTaskModel array; the class also
 * marks itself as a grid data source.
 */
package rpc.gantt;

import model.Filter;
import model.filter.FilterableReference;
import model.gantt.GanttTaskModel;

import rpc.graphsource.GridGraphSource;

import ru.cg.webbpm.modules.webkit.annotations.RpcCall;
import ru.cg.webbpm.modules.webkit.annotations.RpcService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.gantt.GanttChartService;

@RpcService
public class GanttChartRpcService extends Behavior implements FilterableReference, GridGraphSource {

  public GanttChartService ganttChartService;

  @RpcCall
  public GanttTaskModel[] loadModels(Filter[] filters){
    return ganttChartService.loadModels(filters).toArray(new GanttTaskModel[0]);
  }
}
