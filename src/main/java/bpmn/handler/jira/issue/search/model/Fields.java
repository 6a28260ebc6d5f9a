/*
 * Selected issue fields from search results: assignee, status, summary and time tracking. They are
 * set by constructor or by chained with-setters that mutate and return this.
 */
package bpmn.handler.jira.issue.search.model;

public class Fields {

	public Assignee assignee;
	public Status status;
	public String summary;
	public Timetracking timetracking;
	
	/**
	 * Every field starts null until it is set.
	 */
	public Fields() {}
	
	public Fields(Assignee assignee, Status status, String summary, Timetracking timetracking) {
		this.assignee = assignee;
		this.status = status;
		this.summary = summary;
		this.timetracking = timetracking;
	}
	
	/**
	 * Stores the given Assignee reference itself, so later changes to that object show here.
	 */
	public Fields withAssignee(Assignee assignee) {
		this.assignee = assignee;
		return this;
	}
	
	public Fields withStatus(Status status) {
		this.status = status;
		return this;
	}
	
	public Fields withSummary(String summary) {
		this.summary = summary;
		return this;
	}
	
	public Fields withTimetracking(Timetracking timetracking) {
		this.timetracking = timetracking;
		return this;
	}
}
