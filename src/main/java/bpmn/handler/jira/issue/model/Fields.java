/*
 * Builds the body of an issue-creation request. Project key, issue type, assignee and reporter
 * strings are each wrapped in a one-field holder object, while summary and description stay plain
 * strings.
 */
package bpmn.handler.jira.issue.model;

public class Fields {

	public Project project;
	public String summary;
	public String description;
	public Issuetype issuetype;
	public Assignee assignee;
	public Reporter reporter;
	
	public Fields(String projectKey, String issuetype, String summary, 
			String description, String assignee, String reporter) {
		this.project = new Project(projectKey);
		this.summary = summary;
		this.description = description;
		this.issuetype = new Issuetype(issuetype);
		// A null or empty assignee leaves this field null, so no Assignee exists, while the
		// reporter below is wrapped even when its name is null.
		if(assignee != null && !assignee.isEmpty()) {
			this.assignee = new Assignee(assignee);
		}
		this.reporter = new Reporter(reporter);
	}
	
}
