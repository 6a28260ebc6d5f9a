/*
 * Carries the paging and filter parameters for a sprint query as a mutable bean with chaining
 * setters.
 */
package bpmn.handler.jira.sprint.model;

@SuppressWarnings("unused")
public class JiraSprintRequest {
	/**
	 * Defaults to 0 only with the no-argument constructor; the three-argument constructor
	 * overwrites it, even with null.
	 */
	public Integer startAt = 0;
	public Integer maxResults;
	public String state;

	public JiraSprintRequest() {
	}

	public JiraSprintRequest(
			final Integer startAt,
			final Integer maxResults,
			final String state
	) {
		this.startAt = startAt;
		this.maxResults = maxResults;
		this.state = state;
	}

	public JiraSprintRequest withStartAt(final Integer startAt) {
		this.startAt = startAt;
		return this;
	}

	public JiraSprintRequest withMaxResults(final Integer maxResults) {
		this.maxResults = maxResults;
		return this;
	}

	public JiraSprintRequest withState(final String state) {
		this.state = state;
		return this;
	}
}
