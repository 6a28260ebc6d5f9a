/*
 * Wraps a project key so that Fields can nest it as its project.
 */
package bpmn.handler.jira.issue.model;

public class Project {
	
	public String key;
	
	public Project(String key) {
		this.key = key;
	}
	
	
}
