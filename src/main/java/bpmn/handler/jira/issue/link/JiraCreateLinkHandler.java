/*
 * Links two Jira issues as a BPMN task step. The link type and optional comment text go through
 * BPMN variable substitution, and the two issue keys are read from process variables.
 * JiraService.createIssueLink then sends the request.
 */
package bpmn.handler.jira.issue.link;

import bpmn.handler.jira.JiraService;
import bpmn.handler.jira.issue.link.model.JiraCreateLinkRequest;

import java.lang.invoke.MethodHandles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import ru.cg.webbpm.modules.bpmn.beans.handler.TaskHandler;
import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariable;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.VariableService;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

/**
 * Execute Jira "Create issue link" REST-call
 */
public class JiraCreateLinkHandler implements TaskHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    @NotNull
    public String type;
    /**
     * Read with getValue only when the handler runs, so an earlier task, such as issue creation,
     * can fill these keys.
     */
    @NotNull
    public BpmnVariable<String> inwardIssueKey;
    @NotNull
    public BpmnVariable<String> outwardIssueKey;
    public String comment;

    @Autowired
    private VariableService variableService;

    @Autowired
    private JiraService jiraService;

    @Override
    public void executeHandler() throws Exception {
        String typeCalculated = variableService.replaceBpmnVariables(type);
        // A null comment skips substitution, but the request still wraps it in a Comment object
        // whose body is null.
        String commentCalculated = comment == null ? null : variableService.replaceBpmnVariables(comment);

        JiraCreateLinkRequest requestData = new JiraCreateLinkRequest(typeCalculated, inwardIssueKey.getValue(),
                outwardIssueKey.getValue(), commentCalculated);
        jiraService.createIssueLink(requestData);
        LOGGER.info("Created link on issue " + inwardIssueKey.getValue() + " with issue " + outwardIssueKey.getValue());
    }
}
