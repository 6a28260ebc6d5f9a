/*
 * Calls the Jira REST API with basic authentication, sending request models as JSON bodies or URI
 * variables and mapping replies to typed response objects. Each public method chooses an endpoint
 * path, delegates to executePost or executeGet, logs a count or key from the result and returns
 * it. The URL and credentials come from Spring properties shared by all calls, while each request
 * builds its own headers and RestTemplate.
 */
package bpmn.handler.jira;

import bpmn.handler.jira.issue.link.model.JiraCreateLinkRequest;
import bpmn.handler.jira.issue.model.JiraCreateIssueRequest;
import bpmn.handler.jira.issue.model.JiraCreateIssueResponse;
import bpmn.handler.jira.issue.search.model.JiraSearchRequest;
import bpmn.handler.jira.issue.search.model.JiraSearchResponse;
import bpmn.handler.jira.issue.worklog.WorklogResponse;
import bpmn.handler.jira.sprint.model.JiraSprintRequest;
import bpmn.handler.jira.sprint.model.JiraSprintResponse;

import java.lang.invoke.MethodHandles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class JiraServiceImpl implements JiraService {
    private static final Logger LOGGER = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Defaults to null when the property is absent, so startup still succeeds and
     * createAuthHeaders reports the missing setting when a call is made.
     */
    @Value("${webbpm.jira.url:#{null}}")
    private String jiraURL;
    @Value("${webbpm.jira.username:#{null}}")
    private String username;
    @Value("${webbpm.jira.password:#{null}}")
    private String password;

    private static final String SEARCH_API_URI = "/rest/api/2/search/";
    private static final String CREATE_ISSUE_API_URI = "/rest/api/2/issue/";
    private static final String CREATE_ISSUE_LINK_API_URI = "/rest/api/2/issueLink/";
    /**
     * RestTemplate fills these placeholders by position from the uriVariables passed to
     * executeGet, so getSprints must supply board, startAt, maxResults and state in exactly this
     * order.
     */
    private static final String GET_SPRINTS_API_URI = "/rest/agile/1.0/board/{boardId}/sprint?startAt={startAt}&maxResults={maxResults}&state={state}";

    private static final String GET_ISSUE_WORKLOG_API_URI = "/rest/api/2/issue/{issueIdOrKey}/worklog";

    @Override
    public JiraSearchResponse search(JiraSearchRequest searchRequest) {
        JiraSearchResponse response = executePost(SEARCH_API_URI, searchRequest, JiraSearchResponse.class);
        LOGGER.info("jira search request executed. Found {} issues", response.total);
        return response;
    }

    @Override
    public JiraCreateIssueResponse createIssue(JiraCreateIssueRequest createIssueRequest) {
        JiraCreateIssueResponse response = executePost(CREATE_ISSUE_API_URI, createIssueRequest, JiraCreateIssueResponse.class);
        LOGGER.info("jira issue created. id {}, key {} ", response.getId(), response.getKey());
        return response;
    }

    @Override
    public void createIssueLink(JiraCreateLinkRequest createIssueLinkRequest) {
        executePost(CREATE_ISSUE_LINK_API_URI, createIssueLinkRequest);
        LOGGER.info("Created link on issue {}  with issue {}", createIssueLinkRequest.inwardIssue.key, createIssueLinkRequest.outwardIssue.key);
    }

    @Override
    public JiraSprintResponse getSprints(String board, JiraSprintRequest sprintRequest) {
        // sprintRequest is wrapped in the entity and also split into URI variables: board fills
        // {boardId}, then startAt, maxResults and state fill the query parameters.
        JiraSprintResponse response = executeGet(GET_SPRINTS_API_URI, sprintRequest, JiraSprintResponse.class, board, sprintRequest.startAt, sprintRequest.maxResults, sprintRequest.state);
        LOGGER.info("jira get sprints request executed. Found {} sprints", response.values.size());
        return response;
    }
    @Override
    public WorklogResponse getIssueWorklogs(String issueIdOrKey) {
        // No request data is needed, so the entity carries only the auth headers, and issueIdOrKey
        // fills the single {issueIdOrKey} placeholder.
        WorklogResponse response = executeGet(GET_ISSUE_WORKLOG_API_URI, null, WorklogResponse.class, issueIdOrKey);
        LOGGER.debug("jira get issue worklogs executed. Found {} worklogs", response.worklogs.size());
        return response;
    }

    /**
     * Uses exchange rather than getForObject because only exchange accepts an HttpEntity with
     * custom headers. Returns just the response body.
     */
    protected <T, D> D executeGet(String uri, T requestData, Class<D> responseClass, Object... uriVariables) {
        HttpHeaders requestHeaders = createAuthHeaders();

        RestTemplate restTemplate = new RestTemplate();
        HttpEntity<T> request = new HttpEntity<>(requestData, requestHeaders);
        ResponseEntity<D> response = restTemplate.exchange(this.jiraURL + uri, HttpMethod.GET, request, responseClass, uriVariables);
        LOGGER.debug("executed get for {}", uri);
        return response.getBody();
    }

    /**
     * Posts requestData as the body with auth headers and returns the deserialized response. A new
     * RestTemplate is created per call, so no client configuration is shared between requests.
     */
    protected <T, D> D executePost(String uri, T requestData, Class<D> responseClass) {
        HttpHeaders requestHeaders = createAuthHeaders();

        RestTemplate restTemplate = new RestTemplate();

        HttpEntity<T> request = new HttpEntity<>(requestData, requestHeaders);
        D response = restTemplate.postForObject(this.jiraURL + uri, request, responseClass);
        LOGGER.debug("executed post for {}", uri);
        return response;
    }

    /**
     * For calls whose reply is not needed, such as issue links. Void.class makes RestTemplate
     * discard the response body.
     */
    private <T> void executePost(String uri, T requestData) {
        executePost(uri, requestData, Void.class);
    }

    /**
     * Checks all three settings together before every request. If any one is missing, it throws
     * RuntimeException, so no request leaves without credentials.
     */
    private HttpHeaders createAuthHeaders() {
        if (this.jiraURL != null && this.username != null && this.password != null) {
            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.setBasicAuth(this.username, this.password);
            return requestHeaders;
        } else {
            throw new RuntimeException("Jira configuration is not setted");
        }
    }
}
