/*
 * Plain mapping of a status category as a search response carries it. It has public fields, a
 * no-argument constructor and fluent with-setters that change this object and return it so calls
 * can be chained.
 */
package bpmn.handler.jira.issue.search.model;

/**
 * The category a status belongs to, such as "To Do", "In Progress" or "Done".
 */
public class StatusCategory {

	public String self;
	public Integer id;
	public String key;
	public String colorName;
	public String name;

	public StatusCategory() { }

	/**
	 * Sets all five fields in the order given; any of them may be null.
	 */
	public StatusCategory(String self, Integer id, String key, String colorName, String name) {
		this.self = self;
		this.id = id;
		this.key = key;
		this.colorName = colorName;
		this.name = name;
	}

	public StatusCategory withSelf(String self) {
		this.self = self;
		return this;
	}

	public StatusCategory withId(Integer id) {
		this.id = id;
		return this;
	}

	public StatusCategory withKey(String key) {
		this.key = key;
		return this;
	}

	public StatusCategory withColorName(String colorName) {
		this.colorName = colorName;
		return this;
	}

	public StatusCategory withName(String name) {
		this.name = name;
		return this;
	}
}
