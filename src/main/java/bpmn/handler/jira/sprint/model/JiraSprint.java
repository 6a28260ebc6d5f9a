/*
 * Holds one sprint record as a mutable bean with public fields, built either through the
 * ten-argument constructor or by chaining the with* setters. Every with* method writes one field
 * on the same instance and returns it, so chained calls change the original object rather than
 * producing a copy.
 */
package bpmn.handler.jira.sprint.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class JiraSprint implements Serializable {
	/**
	 * Boxed Integer, so an id or board that is never set stays null instead of 0.
	 */
	public Integer id;
	public String self;
	public String state;
	public String name;
	/**
	 * All four dates are kept as unparsed strings, and nothing here checks or converts their
	 * format.
	 */
	public String startDate;
	public String endDate;
	public String completeDate;
	public String activatedDate;
	public Integer originBoardId;
	public String goal;

	/**
	 * Leaves every field null until it is set.
	 */
	public JiraSprint() {
	}

	/**
	 * Arguments follow the field declaration order; because most of them are Strings, swapping two
	 * still compiles.
	 */
	public JiraSprint(
			final Integer id,
			final String self,
			final String state,
			final String name,
			final String startDate,
			final String endDate,
			final String completeDate,
			final String activatedDate,
			final Integer originBoardId,
			final String goal
	) {
		this.id = id;
		this.self = self;
		this.state = state;
		this.name = name;
		this.startDate = startDate;
		this.endDate = endDate;
		this.completeDate = completeDate;
		this.activatedDate = activatedDate;
		this.originBoardId = originBoardId;
		this.goal = goal;
	}

	public JiraSprint withId(final Integer id) {
		this.id = id;
		return this;
	}

	public JiraSprint withSelf(final String self) {
		this.self = self;
		return this;
	}

	public JiraSprint withState(final String state) {
		this.state = state;
		return this;
	}

	public JiraSprint withName(final String name) {
		this.name = name;
		return this;
	}

	public JiraSprint withStartDate(final String startDate) {
		this.startDate = startDate;
		return this;
	}

	public JiraSprint withEndDate(final String endDate) {
		this.endDate = endDate;
		return this;
	}

	public JiraSprint withCompleteDate(final String completeDate) {
		this.completeDate = completeDate;
		return this;
	}

	public JiraSprint withActivatedDate(final String activatedDate) {
		this.activatedDate = activatedDate;
		return this;
	}

	public JiraSprint withOriginBoardId(final Integer originBoardId) {
		this.originBoardId = originBoardId;
		return this;
	}

	public JiraSprint withGoal(final String goal) {
		this.goal = goal;
		return this;
	}
}
