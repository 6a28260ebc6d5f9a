/*
 * Wraps the issue type name that Fields passes in as one field.
 */
package bpmn.handler.jira.issue.model;

public class Issuetype {
	
	public String name;

	public Issuetype(String issuetype) {
		this.name = issuetype;
	}
	
}
