/*
 * Fills the grid of variables for one process instance. loadData looks for a filter whose
 * component id is processInstanceId and reads the instance id from its first filter model. Each
 * variable ProcessService returns for that instance becomes a row with its name and new value.
 * Without that filter the grid is empty, and offset, limit and sort are never used.
 */
package bpmn.admin;

import bpmn.BpmnEnabledCondition;

import component.grid.utils.GridColumnIdUtils;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import model.Filter;
import model.grid.GridRow;
import model.grid.GridRows;
import model.grid.SortInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.security.access.annotation.Secured;

import ru.cg.webbpm.modules.bpmn.workflow.api.bean.ProcessVariableSummary;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.ProcessService;
import ru.cg.webbpm.modules.webkit.beans.Behavior;

import service.GridService;

@Conditional(BpmnEnabledCondition.class)
public class BpmProcessVarGridServiceImpl extends Behavior implements GridService {

	@Autowired
	private ProcessService processService;

	@Override
	public void start() {
		super.start();
	}

	@Secured("BPMN.ADMIN.PROCESS_INSTANCE.VARIABLE_READ")
	@Override
	public GridRows loadData(
			Integer offset,
			Integer limit,
			Filter[] filters,
			SortInfo[] sortInfos) {

		List<GridRow> processedRows = Collections.emptyList();
		Long processId = null;
		for (Filter filter : filters) {
			if ("processInstanceId".equals(filter.getComponentGuid())) {
				// The value must be a String holding a decimal number: "42" gives 42. A
				// non-numeric text throws NumberFormatException, and a non-String value throws
				// ClassCastException.
				processId = Long.parseLong((String) filter.filterModels[0].getValue());
				break;
			}
		}

		if (processId != null) {
			List<ProcessVariableSummary> params = processService.getProcessInstanceVariables(processId);
			processedRows = params.stream().map(var -> processRow(var.getName(), var.getNewValue())).collect(Collectors.toList());
		}

		return new GridRows(processedRows);
	}

	private GridRow processRow(String name, Object value) {
		GridRow processedRow = new GridRow();
		// The variable name doubles as the row id, so two variables with the same name share one
		// id.
		processedRow.put(GridColumnIdUtils.ROW_UID, name);
		processedRow.put("name", name);
		processedRow.put("value", value);
		return processedRow;
	}

}
