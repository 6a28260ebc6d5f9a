/*
 * Loads the business-process administrator grid of process instances. getOptions turns the grid's
 * paging, filters and sort into LoadOptions. The state filter and a single sort column go into a
 * BpmnQueryContext for ProcessService. The returned page is then filtered in memory by name,
 * version and start time, and each instance becomes a GridRow. Paging is applied in the query and
 * the other filters only afterwards, so a page can hold fewer than limit rows.
 * getSortDefaultOrders keeps the default sort to one column, matching the single orderBy the query
 * accepts.
 */
package bpmn.admin;

import bpmn.BpmnEnabledCondition;

import component.grid.utils.GridColumnIdUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import model.Filter;
import model.grid.GridRow;
import model.grid.GridRows;
import model.grid.SortInfo;

import org.jbpm.services.api.model.ProcessInstanceDesc;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Conditional;
import org.springframework.security.access.annotation.Secured;

import ru.cg.webbpm.modules.bpmn.workflow.api.bean.BpmnQueryContext;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.ProcessService;
import ru.cg.webbpm.modules.database.api.dao.option.LoadOptions;
import ru.cg.webbpm.modules.database.api.dao.option.SortOrder;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.database.bean.filter.EntityFilter;
import ru.cg.webbpm.modules.database.bean.filter.FilterOperation;

import service.GridService;
import service.grid.BaseStaticGridLoadingService;

/**
 * Сервис для заполнения табицы экземпляров бизнес-процессов Администратора бизнес-процессов
 */
@Conditional(BpmnEnabledCondition.class)
public class BpmProcessGridServiceImpl extends BaseStaticGridLoadingService<GridRow> implements GridService {
	/**
	 * State codes handed to ProcessService; getStateList maps each ProcessState to exactly one of
	 * them.
	 */
	private static final int STATE_ACTIVE = 1;
	private static final int STATE_COMPLETED = 2;
	private static final int STATE_ABORTED = 3;

	@Autowired
	private ProcessService processService;

	@Override
	public void start() {
		super.start();
	}

	@Secured("BPMN.ADMIN.PROCESS_INSTANCE.LIST")
	@Override
	public GridRows loadData(
			Integer offset,
			Integer limit,
			Filter[] filters,
			SortInfo[] sortInfos) {

		LoadOptions options = getOptions(offset, limit, filters, sortInfos);
		// The process.state filter value must be a String naming an enum constant such as ABORTED,
		// otherwise valueOf or the cast throws. With no such filter only ACTIVE instances are
		// shown, and with several filters findAny picks one.
		ProcessState processState = options.getEntityFilters().stream()
				.filter(filter -> filter.getEntityColumn().equals(new EntityColumn("process", "state")))
				.map(filter -> ProcessState.valueOf((String) filter.getValue()))
				.findAny()
				.orElse(ProcessState.ACTIVE);

		BpmnQueryContext bpmnQueryContext = new BpmnQueryContext();
		bpmnQueryContext.setCount(limit);
		bpmnQueryContext.setOffset(offset);
		// Only one sort entry is used because the query takes a single column name. With no sort
		// fields, no order is set on the context.
		options.getSortFields().entrySet().stream().findAny().ifPresent(entry -> {
			bpmnQueryContext.setOrderBy(entry.getKey().getName());
			bpmnQueryContext.setAscending(entry.getValue() == SortOrder.ASC);
		});
		Collection<ProcessInstanceDesc> processInstanceEntries = processService.getProcessInstanceEntries(bpmnQueryContext, getStateList(processState));
		// Name and version each get at most one filter, picked by findAny, and its value is
		// compared in its toString form.
		EntityFilter processNameFilter = options.getEntityFilters().stream()
				.filter(filter -> filter.getEntityColumn().equals(new EntityColumn("process", "processName")))
				.findAny()
				.orElse(null);
		EntityFilter processVersionFilter = options.getEntityFilters().stream()
				.filter(filter -> filter.getEntityColumn().equals(new EntityColumn("process", "processVersion")))
				.findAny()
				.orElse(null);
		// All start filters are kept, so a range such as start >= A and start < B needs both to
		// pass. Their values are compared unconverted against the instance timestamp.
		List<EntityFilter> processStartFilters = options.getEntityFilters().stream()
				.filter(filter -> filter.getEntityColumn().equals(new EntityColumn("process", "start")))
				.toList();
		List<GridRow> processedRows = processInstanceEntries.stream()
				.filter(row -> (processNameFilter == null || checkCondition(row.getProcessName(), processNameFilter.getValue().toString(), processNameFilter.getFilterOperation()))
						&& (processVersionFilter == null || checkCondition(row.getProcessVersion(), processVersionFilter.getValue().toString(), processVersionFilter.getFilterOperation()))
						&& (processStartFilters.isEmpty()
								|| processStartFilters.stream().allMatch(f -> checkCondition(row.getDataTimeStamp(), f.getValue(), f.getFilterOperation()))))
				.map(this::processRow)
				.collect(Collectors.toList());

		return new GridRows(processedRows);
	}

	/**
	 * Each state yields a one-element list. The switch is exhaustive over ProcessState, so any new
	 * constant must be added here as well.
	 */
	private List<Integer> getStateList(ProcessState processState) {
		return switch (processState) {
			case ACTIVE -> Collections.singletonList(STATE_ACTIVE);
			case ABORTED -> Collections.singletonList(STATE_ABORTED);
			case COMPLETE -> Collections.singletonList(STATE_COMPLETED);
        };
	}

	/**
	 * The row id is the instance id, and the cell keys join entity and column with $, matching the
	 * process.* columns read by the filters in loadData.
	 */
	private GridRow processRow(ProcessInstanceDesc processInstanceEntry) {
		GridRow row = new GridRow();
		row.put(GridColumnIdUtils.ROW_UID, processInstanceEntry.getId());

		putCellValue(row, "process$start", processInstanceEntry.getDataTimeStamp());
		putCellValue(row, "process$processName", processInstanceEntry.getProcessName());
		putCellValue(row, "process$processInstanceDescription", processInstanceEntry.getProcessInstanceDescription());
		putCellValue(row, "process$processVersion", processInstanceEntry.getProcessVersion());
		return row;
	}

	/**
	 * Throws IllegalArgumentException for a default sort on more than one column, since loadData
	 * passes only one column to BpmnQueryContext. A null or single-entry map is returned
	 * unchanged.
	 */
	@Override
	protected Map<EntityColumn, SortOrder> getSortDefaultOrders() {
		Map<EntityColumn, SortOrder> sortDefaultOrders = super.getSortDefaultOrders();
		if (sortDefaultOrders != null && sortDefaultOrders.size() > 1) {
			throw new IllegalArgumentException("Multiple sort columns is not supported by JBPM API!");
		}
		return sortDefaultOrders;
	}

	/**
	 * Supplies an empty row for the base class; loadData builds its own rows in processRow.
	 */
	@Override
	protected GridRow createGridRow() {
		return new GridRow();
	}

    /**
     * Evaluates one filter operation, with the instance value on the left and the filter value on
     * the right. EQUAL and NOT_EQUAL use equals, so both sides must be of the same type to match.
     * The ordering cases cast to raw Comparable and throw UnsupportedOperationException for
     * non-comparable left values. For example, GREATER_OR_EQUAL with 5 and 5 gives true, while
     * GREATER_THAN gives false.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private boolean checkCondition(Object leftValue, Object rightValue, FilterOperation operation) {
		return switch (operation) {
            case EQUAL -> leftValue.equals(rightValue);
            case NOT_EQUAL -> !leftValue.equals(rightValue);
			case EQUAL_IGNORE_CASE -> String.valueOf(leftValue).equalsIgnoreCase(String.valueOf(rightValue));
            // CONTAINS and NOT_CONTAINS are case-sensitive on the String.valueOf forms. START_WITH
            // and ENDS_WITH lower-case both sides, so Order starts with ord.
            case CONTAINS -> String.valueOf(leftValue).contains(String.valueOf(rightValue));
            case NOT_CONTAINS -> !String.valueOf(leftValue).contains(String.valueOf(rightValue));
			case GREATER_THAN -> {
                if (leftValue instanceof Comparable) {
                    yield ((Comparable) leftValue).compareTo(rightValue) > 0;
                } else
                    throw new UnsupportedOperationException("Operation " + operation + " is not supported for this type" + leftValue.getClass().getName());
            }
			case GREATER_OR_EQUAL -> {
                if (leftValue instanceof Comparable) {
                    yield ((Comparable) leftValue).compareTo(rightValue) >= 0;
                } else
                    throw new UnsupportedOperationException("Operation " + operation + " is not supported for this type" + leftValue.getClass().getName());
            }
			case LESS_THAN -> {
                if (leftValue instanceof Comparable) {
                    yield ((Comparable) leftValue).compareTo(rightValue) < 0;
                } else
                    throw new UnsupportedOperationException("Operation " + operation + " is not supported for this type" + leftValue.getClass().getName());
            }
			case LESS_OR_EQUAL -> {
                if (leftValue instanceof Comparable) {
                    yield ((Comparable) leftValue).compareTo(rightValue) <= 0;
                } else
                    throw new UnsupportedOperationException("Operation " + operation + " is not supported for this type" + leftValue.getClass().getName());
            }
			// A filter using IN or NOT_IN makes the load fail as soon as any fetched instance is
			// checked against it.
			case IN, NOT_IN -> throw new UnsupportedOperationException("Operation " + operation + " is not supported");
            case START_WITH -> String.valueOf(leftValue).toLowerCase().startsWith(String.valueOf(rightValue).toLowerCase());
			case ENDS_WITH -> String.valueOf(leftValue).toLowerCase().endsWith(String.valueOf(rightValue).toLowerCase());
            // The null checks ignore the right-hand value.
            case IS_NULL -> leftValue == null;
            case IS_NOT_NULL -> leftValue != null;
        };
    }
}
