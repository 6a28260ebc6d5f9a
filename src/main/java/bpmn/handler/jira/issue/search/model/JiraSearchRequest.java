/*
 * Search request body: a query string, a start offset, a page size and the field names to return.
 * They are set by constructor or by chained with-setters that return this.
 */
package bpmn.handler.jira.issue.search.model;

import java.util.List;

public class JiraSearchRequest {

	public String jql;
	/**
	 * Boxed Integers, so an unset paging value is null rather than 0.
	 */
	public Integer startAt;
	public Integer maxResults;
	public List<String> fields;
	
	public JiraSearchRequest() { }
	
	public JiraSearchRequest(String jql, Integer startAt, Integer maxResults, List<String> fields) {
		this.jql = jql;
		this.startAt = startAt;
		this.maxResults = maxResults;
		this.fields = fields;
	}
	
	public JiraSearchRequest withJql(String jql) {
		this.jql = jql;
		return this;
	}
	
	public JiraSearchRequest withStartAt(Integer startAt) {
		this.startAt = startAt;
		return this;
	}

	public JiraSearchRequest withMaxResults(Integer maxResults) {
		this.maxResults = maxResults;
		return this;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show up in this request.
	 */
	public JiraSearchRequest withFields(List<String> fields) {
		this.fields = fields;
		return this;
	}
	
	
}
