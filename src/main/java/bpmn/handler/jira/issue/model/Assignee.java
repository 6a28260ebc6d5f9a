/*
 * Wraps one user name; Fields creates it only for a non-empty assignee.
 */
package bpmn.handler.jira.issue.model;

public class Assignee {

	public String name;
	
	public Assignee(String assignee) {
		this.name = assignee;
	}
	
}
