package bpmn.handler.jira.issue.search.model;

import java.util.List;

/**
 * One page of search results: startAt and maxResults describe the page, total counts every match.
 */
public class JiraSearchResponse {

	public String expand;
	public Integer startAt;
	public Integer maxResults;
	public Integer total;
	/**
	 * May be null if never set; only the issues of this page are kept.
	 */
	public List<Issue> issues;

	/**
	 * Leaves every field null, so a missing number stays null rather than becoming 0.
	 */
	public JiraSearchResponse() { }

	/**
	 * Keeps the given issues list itself, so changes to that list show here.
	 */
	public JiraSearchResponse(String expand, Integer startAt, Integer maxResults, Integer total, List<Issue> issues) {
		this.expand = expand;
		this.startAt = startAt;
		this.maxResults = maxResults;
		this.total = total;
		this.issues = issues;
	}

	/**
	 * The with methods change this instance and return it for chaining.
	 */
	public JiraSearchResponse withExpand(String expand) {
		this.expand = expand;
		return this;
	}

	public JiraSearchResponse withStartAt(Integer startAt) {
		this.startAt = startAt;
		return this;
	}

	public JiraSearchResponse withMaxResults(Integer maxResults) {
		this.maxResults = maxResults;
		return this;
	}

	public JiraSearchResponse withTotal(Integer total) {
		this.total = total;
		return this;
	}

	public JiraSearchResponse withIssues(List<Issue> issues) {
		this.issues = issues;
		return this;
	}
}
