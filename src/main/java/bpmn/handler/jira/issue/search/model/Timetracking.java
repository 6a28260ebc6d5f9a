/*
 * Time tracking for an issue. Original estimate, remaining estimate and time spent each come as a
 * text form and as a seconds count. The two forms are stored independently, and nothing here keeps
 * them in agreement.
 */
package bpmn.handler.jira.issue.search.model;

public class Timetracking {

	public String originalEstimate;
	public String remainingEstimate;
	public String timeSpent;
	/**
	 * Integer seconds stay null when unset and top out at 2,147,483,647 seconds, about 68 years.
	 */
	public Integer originalEstimateSeconds;
	public Integer remainingEstimateSeconds;
	public Integer timeSpentSeconds;
	
	public Timetracking() { }
	
	/**
	 * Takes the three text forms first, then the three seconds counts in the same order.
	 */
	public Timetracking(String originalEstimate, String remainingEstimate, String timeSpent,
			Integer originalEstimateSeconds, Integer remainingEstimateSeconds, Integer timeSpentSeconds) {
		this.originalEstimate = originalEstimate;
		this.remainingEstimate = remainingEstimate;
		this.timeSpent = timeSpent;
		this.originalEstimateSeconds = originalEstimateSeconds;
		this.remainingEstimateSeconds = remainingEstimateSeconds;
		this.timeSpentSeconds = timeSpentSeconds;
	}
	
	public Timetracking withOriginalEstimate(String originalEstimate) {
		this.originalEstimate = originalEstimate;
		return this;
	}
	
	public Timetracking withRemainingEstimate(String remainingEstimate) {
		this.remainingEstimate = remainingEstimate;
		return this;
	}
	
	public Timetracking withTimeSpent(String timeSpent) {
		this.timeSpent = timeSpent;
		return this;
	}
	
	/**
	 * Sets only the seconds count; originalEstimate text is left unchanged, and the reverse holds
	 * for the text setter.
	 */
	public Timetracking withOriginalEstimateSeconds(Integer originalEstimateSeconds) {
		this.originalEstimateSeconds = originalEstimateSeconds;
		return this;
	}
	
	public Timetracking withRemainingEstimateSeconds(Integer remainingEstimateSeconds) {
		this.remainingEstimateSeconds = remainingEstimateSeconds;
		return this;
	}
	
	public Timetracking withTimeSpentSeconds(Integer timeSpentSeconds) {
		this.timeSpentSeconds = timeSpentSeconds;
		return this;
	}
}
