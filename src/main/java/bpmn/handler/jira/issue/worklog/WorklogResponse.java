/*
 * Wrapper around a list of worklogs with start, max-results and total counts, set by constructor
 * or by chained with-setters.
 */
package bpmn.handler.jira.issue.worklog;

import java.util.List;

public class WorklogResponse {

	public Integer startAt;
	public Integer maxResults;
	public Integer total;
	/**
	 * Unlike Issue.worklogs, this list starts null, so callers must check it before iterating.
	 */
	public List<Worklog> worklogs;
	
	public WorklogResponse() {}

	public WorklogResponse(Integer startAt, Integer maxResults, Integer total, List<Worklog> worklogs) {
		super();
		this.startAt = startAt;
		this.maxResults = maxResults;
		this.total = total;
		this.worklogs = worklogs;
	}
	
	public WorklogResponse withStartAt(Integer startAt) {
		this.startAt = startAt;
		return this;
	}
	
	public WorklogResponse withMaxResults(Integer maxResults) {
		this.maxResults = maxResults;
		return this;
	}
	
	public WorklogResponse withTotal(Integer total) {
		this.total = total;
		return this;
	}
	
	/**
	 * Stores the given list reference itself, not a copy.
	 */
	public WorklogResponse withWorklogs(List<Worklog> worklogs) {
		this.worklogs = worklogs;
		return this;
	}
	
}
