/*
 * Top-level create request holding a single Fields object built from plain strings.
 */
package bpmn.handler.jira.issue.model;

public class JiraCreateIssueRequest {

	public Fields fields;
	
	public JiraCreateIssueRequest(String projectKey, String issuetype, String summary, String description, String assignee, String reporter) {
		this.fields = new Fields(projectKey, issuetype, summary, description, assignee, reporter);
	}
	
	/**
	 * Shorter form passes null for assignee and reporter: assignee stays null, and reporter
	 * becomes a Reporter whose name is null.
	 */
	public JiraCreateIssueRequest(String projectKey, String issuetype, String summary, String description) {
		this(projectKey, issuetype, summary, description, null, null);
	}
	
}
