/* Stand-in for the platform's type: ru.cg.webbpm.modules.bpmn.workflow.api.bean.BpmnQueryContext, paging and order of an instance query. */
package ru.cg.webbpm.modules.bpmn.workflow.api.bean;

/**
 * Paging and order for {@code ProcessService.getProcessInstanceEntries}. {@code orderBy} is one of
 * {@code start}, {@code processName}, {@code processVersion}, {@code processInstanceDescription}
 * or {@code id} (also the order when null); a null count means no limit.
 */
public class BpmnQueryContext {

    private Integer count;
    private Integer offset;
    private String orderBy;
    private boolean ascending = true;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }
}
