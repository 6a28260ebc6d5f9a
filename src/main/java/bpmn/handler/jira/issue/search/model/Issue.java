/*
 * One issue from search results, with its fields and a worklog list.
 */
package bpmn.handler.jira.issue.search.model;

import bpmn.handler.jira.issue.worklog.Worklog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class Issue {

	public String expand;
	public String id;
	public URI self;
	public String key;
	public Fields fields;
	/**
	 * Starts as an empty list rather than null, so callers can add to it or iterate it at once.
	 */
	public List<Worklog> worklogs = new ArrayList<>();
	
}
