/*
 * Holds one page of sprint results with its paging counters; the with* setters mutate and return
 * the same instance.
 */
package bpmn.handler.jira.sprint.model;

import java.util.List;

@SuppressWarnings("unused")
public class JiraSprintResponse {

	public Integer maxResults;
	public Integer startAt;
	public Integer total;
	/**
	 * Boxed, so a missing flag stays null rather than false.
	 */
	public Boolean isLast;
	/**
	 * The list is stored in the field named values, while the constructor and withSprints call it
	 * sprints; both assign the given list reference directly.
	 */
	public List<JiraSprint> values;

	public JiraSprintResponse() {
	}

	public JiraSprintResponse(
			final Integer maxResults,
			final Integer startAt,
			final Integer total,
			final Boolean isLast,
			final List<JiraSprint> sprints
	) {
		this.maxResults = maxResults;
		this.startAt = startAt;
		this.total = total;
		this.isLast = isLast;
		this.values = sprints;
	}

	public JiraSprintResponse withMaxResults(final Integer maxResults) {
		this.maxResults = maxResults;
		return this;
	}

	public JiraSprintResponse withStartAt(final Integer startAt) {
		this.startAt = startAt;
		return this;
	}

	public JiraSprintResponse withTotal(final Integer total) {
		this.total = total;
		return this;
	}

	public JiraSprintResponse withIsLast(final Boolean isLast) {
		this.isLast = isLast;
		return this;
	}

	public JiraSprintResponse withSprints(final List<JiraSprint> sprints) {
		this.values = sprints;
		return this;
	}
}
