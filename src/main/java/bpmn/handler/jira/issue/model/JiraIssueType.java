/*
 * Fixed set of issue type names, where each constant maps to its display text.
 */
package bpmn.handler.jira.issue.model;

public enum JiraIssueType {

	Task("Task"),
	Bug("Bug"),
	Epic("Epic"),
	Improvement("Improvement"),
	/**
	 * The constant name uses an underscore, but its issue name "New Feature" contains a space.
	 */
	New_Feature("New Feature");

	private String issueName;
	private JiraIssueType(String issueName) {
		this.issueName = issueName;
	}
	
	public String getIssueName() {
		return issueName;
	}
	
}
