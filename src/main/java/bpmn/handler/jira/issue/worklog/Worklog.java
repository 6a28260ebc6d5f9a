/*
 * One time-log entry on an issue: author and last updater, comment, update and start times as
 * strings, time spent as text and as seconds, its own id and the issue's id. It is built either
 * through the eleven-argument constructor or from the empty constructor with chained with-setters.
 * Each with-setter assigns one field and returns this. The Author and Visibility objects are held
 * by reference.
 */
package bpmn.handler.jira.issue.worklog;

public class Worklog {

	public String self;
	public Author author;
	/**
	 * May point at the same Author object as author, in which case a change through one shows in
	 * both.
	 */
	public Author updateAuthor;
	public String comment;
	/**
	 * Times are kept as plain strings; nothing here parses or checks their format.
	 */
	public String updated;
	public Visibility visibility;
	public String started;
	public String timeSpent;
	/**
	 * Set apart from timeSpent, and nothing keeps the two consistent.
	 */
	public Integer timeSpentSeconds;
	public String id;
	public String issueId;
	
	public Worklog() { }

	/**
	 * Arguments bind by position: id comes before issueId, and both are strings, so swapping them
	 * compiles without error.
	 */
	public Worklog(String self, Author author, Author updateAuthor, String comment, String updated,
			Visibility visibility, String started, String timeSpent, Integer timeSpentSeconds, String id,
			String issueId) {
		super();
		this.self = self;
		this.author = author;
		this.updateAuthor = updateAuthor;
		this.comment = comment;
		this.updated = updated;
		this.visibility = visibility;
		this.started = started;
		this.timeSpent = timeSpent;
		this.timeSpentSeconds = timeSpentSeconds;
		this.id = id;
		this.issueId = issueId;
	}
	
	public Worklog withSelf(String self) {
		this.self = self;
		return this;
	}
	
	public Worklog withAuthor(Author author) {
		this.author = author;
		return this;
	}
	
	public Worklog withUpdateAuthor(Author updateAuthor) {
		this.updateAuthor = updateAuthor;
		return this;
	}
	
	public Worklog withComment(String comment) {
		this.comment = comment;
		return this;
	}
	
	public Worklog withUpdated(String updated) {
		this.updated = updated;
		return this;
	}
	
	public Worklog withVisibility(Visibility visibility) {
		this.visibility = visibility;
		return this;
	}
	
	public Worklog withStarted(String started) {
		this.started = started;
		return this;
	}
	
	public Worklog withTimeSpent(String timeSpent) {
		this.timeSpent = timeSpent;
		return this;
	}
	
	public Worklog withTimeSpentSeconds(Integer timeSpentSeconds) {
		this.timeSpentSeconds = timeSpentSeconds;
		return this;
	}
	
	public Worklog withId(String id) {
		this.id = id;
		return this;
	}
	
	public Worklog withIssueId(String issueId) {
		this.issueId = issueId;
		return this;
	}
}
