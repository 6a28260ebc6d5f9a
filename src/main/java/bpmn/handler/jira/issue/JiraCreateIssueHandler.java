/*
 * Creates a Jira issue as a BPMN task step. Summary, description, assignee and reporter are
 * resolved through BPMN variable substitution and sent via JiraService.createIssue. The new
 * issue's id, key and browse URL are then written back into whichever output variables are bound.
 * When no reporter is configured, the logged-in user is used instead.
 */
package bpmn.handler.jira.issue;

import bpmn.handler.jira.JiraService;
import bpmn.handler.jira.issue.model.JiraCreateIssueRequest;
import bpmn.handler.jira.issue.model.JiraCreateIssueResponse;
import bpmn.handler.jira.issue.model.JiraIssueType;

import java.lang.invoke.MethodHandles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;

import ru.cg.webbpm.modules.bpmn.beans.handler.TaskHandler;
import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariable;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.VariableService;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

/**
 * Execute Jira "Create issue" REST-call
 * Writes results to variables provided by taskImplementation
 */
public class JiraCreateIssueHandler implements TaskHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    /**
     * Joined to jiraURL and the issue key to link to the issue page; for example, key PRJ-7 gives
     * jiraURL + /browse/PRJ-7.
     */
    private static final String JIRA_BROWSE_URI = "/browse/";

    @Value("${webbpm.jira.url}")
    private String jiraURL;

    @NotNull
    public String projectKey;
    @NotNull
    public String summary;
    @NotNull
    public String description;
    @NotNull
    public JiraIssueType issueType;
    /**
     * Optional. A null assignee is passed on as null, and a null or empty reporter falls back to
     * the current user.
     */
    public String assignee;
    public String reporter;

    /**
     * Optional output variables. Each is written only when bound, so a process may capture any
     * subset of id, key and URL.
     */
    public BpmnVariable<Long> createdIssueId;
    public BpmnVariable<String> createdIssueKey;
    public BpmnVariable<String> createdIssueURL;

    @Autowired
    private VariableService variableService;

    @Autowired
    private JiraService jiraService;

    @Override
    public void executeHandler() throws Exception {
        String summaryCalculated = variableService.replaceBpmnVariables(summary);
        String descriptionCalculated = variableService.replaceBpmnVariables(description);
        String assigneeCalculated = assignee == null ? null : variableService.replaceBpmnVariables(assignee);
        // Uses the authenticated principal's username, which requires the security context to hold
        // a UserDetails principal at execution time.
        String reporterCalculated = reporter != null && !reporter.isEmpty() ?
                variableService.replaceBpmnVariables(reporter) :
                ((UserDetails) SecurityContextHolder.getContext().getAuthentication().getPrincipal()).getUsername();

        // projectKey and issueType are used exactly as configured, without variable substitution.
        JiraCreateIssueRequest requestData = new JiraCreateIssueRequest(projectKey, issueType.getIssueName(),
                summaryCalculated, descriptionCalculated, assigneeCalculated, reporterCalculated);
        JiraCreateIssueResponse response = jiraService.createIssue(requestData);

        LOGGER.info("jira issue created. id {}, key {}", response.getId(), response.getKey());
        if (createdIssueId != null) {
            createdIssueId.setValue(Long.valueOf(response.getId()));
        }
        if (createdIssueKey != null) {
            createdIssueKey.setValue(response.getKey());
        }
        if (createdIssueURL != null) {
            createdIssueURL.setValue(jiraURL + JIRA_BROWSE_URI + response.getKey());
        }
    }
}
