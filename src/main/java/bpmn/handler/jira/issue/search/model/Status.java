/*
 * Issue status from search results: self link, description, icon link, name, id and a
 * StatusCategory. They are set through the full constructor or through chained with-setters, each
 * of which changes one field and returns this.
 */
package bpmn.handler.jira.issue.search.model;

public class Status {

	public String self;
	public String description;
	public String iconUrl;
	public String name;
	public String id;
	public StatusCategory statusCategory;
	
	/**
	 * Every field stays null until it is assigned.
	 */
	public Status() { }
	
	/**
	 * Argument order is self, description, iconUrl, name, id, then the category; the first five
	 * are all strings, so a swap still compiles.
	 */
	public Status(String self, String description, String iconUrl, String name, String id,
			StatusCategory statusCategory) {
		this.self = self;
		this.description = description;
		this.iconUrl = iconUrl;
		this.name = name;
		this.id = id;
		this.statusCategory = statusCategory;
	}
	
	public Status withSelf(String self) {
		this.self = self;
		return this;
	}
	
	public Status withDescription(String description) {
		this.description = description;
		return this;
	}
	
	public Status withIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
		return this;
	}
	
	public Status withName(String name) {
		this.name = name;
		return this;
	}
	
	public Status withId(String id) {
		this.id = id;
		return this;
	}
	
	/**
	 * Holds the given StatusCategory reference as is, without copying it.
	 */
	public Status withStatusCategory(StatusCategory statusCategory) {
		this.statusCategory = statusCategory;
		return this;
	}
	
	
}
