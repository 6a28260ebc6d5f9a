package bpmn.handler.jira;

import bpmn.handler.jira.issue.link.model.JiraCreateLinkRequest;
import bpmn.handler.jira.issue.model.JiraCreateIssueRequest;
import bpmn.handler.jira.issue.model.JiraCreateIssueResponse;
import bpmn.handler.jira.issue.search.model.JiraSearchRequest;
import bpmn.handler.jira.issue.search.model.JiraSearchResponse;
import bpmn.handler.jira.issue.worklog.WorklogResponse;
import bpmn.handler.jira.sprint.model.JiraSprintRequest;
import bpmn.handler.jira.sprint.model.JiraSprintResponse;

/**
 * REST-client interface for Jira server
 */
public interface JiraService {
    /**
     * Jira Search REST method
     *
     * @param searchRequest request data.
     * @see JiraSearchRequest
     * @see JiraSearchResponse
     */
    JiraSearchResponse search(JiraSearchRequest searchRequest);

    /**
     * Jira Create issue REST method
     *
     * @param createIssueRequest request data.
     * @see JiraCreateIssueRequest
     * @see JiraCreateIssueResponse
     */
    JiraCreateIssueResponse createIssue(JiraCreateIssueRequest createIssueRequest);

    /**
     * Jira create issue link REST method
     *
     * @param createIssueLinkRequest request data.
     * @see JiraCreateLinkRequest
     */
    void createIssueLink(JiraCreateLinkRequest createIssueLinkRequest);

    /**
     * Jira get sprints REST method
     *
     * @param board         board ID
     * @param sprintRequest request data.
     * @see JiraSprintRequest
     * @see JiraSprintResponse
     */
    JiraSprintResponse getSprints(String board, JiraSprintRequest sprintRequest);
    
    /**
     * Jira get issue worklogs REST method
     *
     * @param issueIdOrKey  issue id or key
     * @see WorklogResponse
     */
    WorklogResponse getIssueWorklogs(String issueIdOrKey);
}
