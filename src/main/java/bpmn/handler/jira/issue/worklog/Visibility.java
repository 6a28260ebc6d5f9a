/*
 * Type and value pair held in a worklog's visibility field, set by constructor or by chained
 * with-setters.
 */
package bpmn.handler.jira.issue.worklog;

public class Visibility {

	public String type;
	public String value;
	
	/**
	 * Leaves both fields null.
	 */
	public Visibility() {}

	public Visibility(String type, String value) {
		this.type = type;
		this.value = value;
	}
	
	public Visibility withType(String type) {
		this.type = type;
		return this;
	}
	
	public Visibility withValue(String value) {
		this.value = value;
		return this;
	}
	
}
