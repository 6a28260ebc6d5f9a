/*
 * Read-only id and key of a created issue; only getters are exposed.
 */
package bpmn.handler.jira.issue.model;

public class JiraCreateIssueResponse {

	private String id;
	private String key;
	
	public String getId() {
		return this.id;
	}
	
	public String getKey() {
		return this.key;
	}
	
}
