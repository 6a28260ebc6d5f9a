/*
 * Wraps the reporter name; Fields always creates one, even for null.
 */
package bpmn.handler.jira.issue.model;

public class Reporter {

	public String name;
	
	public Reporter(String name) {
		this.name = name;
	}
	
}
