/*
 * User details for an issue's assignee in search results. An instance is filled either by the
 * all-field constructor or by the empty constructor followed by chained with-setters. Each
 * with-setter assigns one field and returns the same object.
 */
package bpmn.handler.jira.issue.search.model;

public class Assignee {

	public String self;
	public String name;
	public String key;
	public String emailAddress;
	public String displayName;
	/**
	 * Boxed Boolean, so an unset flag stays null, which is distinct from false.
	 */
	public Boolean active;
	public String timeZone;
	
	/**
	 * Leaves every field null for filling one field at a time.
	 */
	public Assignee(){ }

	public Assignee(String self, String name, String key, String emailAddress, String displayName, Boolean active,
			String timeZone) {
		this.self = self;
		this.name = name;
		this.key = key;
		this.emailAddress = emailAddress;
		this.displayName = displayName;
		this.active = active;
		this.timeZone = timeZone;
	}
	
	/**
	 * Mutates this instance and returns it, so calls chain, for example new
	 * Assignee().withName(n).withActive(true).
	 */
	public Assignee withSelf(String self) {
		this.self = self;
		return this;
	}
	
	public Assignee withName(String name) {
		this.name = name;
		return this;
	}
	
	public Assignee withKey(String key) {
		this.key = key;
		return this;
	}
	
	public Assignee withEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
		return this;
	}
	
	public Assignee withDisplayName(String displayName) {
		this.displayName = displayName;
		return this;
	}
	
	public Assignee withActive(Boolean active) {
		this.active = active;
		return this;
	}
	
	public Assignee withTimeZone(String timeZone) {
		this.timeZone = timeZone;
		return this;
	}
}
