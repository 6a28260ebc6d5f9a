/*
 * User who wrote or last updated a worklog: self link, name, display name and active flag. They
 * are built by constructor or by chained with-setters.
 */
package bpmn.handler.jira.issue.worklog;

public class Author {

	public String self;
	public String name;
	public String displayName;
	public Boolean active;
	
	public Author() {}

	public Author(String self, String name, String displayName, Boolean active) {
		// Runs only Object's constructor and changes no state.
		super();
		this.self = self;
		this.name = name;
		this.displayName = displayName;
		this.active = active;
	}
	
	/**
	 * Each with-method mutates this instance and returns it for chaining.
	 */
	public Author withSelf(String self) {
		this.self = self;
		return this;
	}
	
	public Author withName(String name) {
		this.name = name;
		return this;
	}
	
	public Author withDisplayName(String displayName) {
		this.displayName = displayName;
		return this;
	}
	
	public Author withActive(Boolean active) {
		this.active = active;
		return this;
	}
	
	
}
