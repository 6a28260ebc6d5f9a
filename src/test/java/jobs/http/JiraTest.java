package jobs.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.web.client.HttpClientErrorException;

import bpmn.handler.jira.JiraService;
import bpmn.handler.jira.issue.model.JiraCreateIssueRequest;
import bpmn.handler.jira.issue.search.model.Issue;
import bpmn.handler.jira.issue.search.model.JiraSearchRequest;
import bpmn.handler.jira.issue.search.model.JiraSearchResponse;
import bpmn.handler.jira.issue.worklog.WorklogResponse;
import bpmn.handler.jira.sprint.model.JiraSprintRequest;
import bpmn.handler.jira.sprint.model.JiraSprintResponse;
import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.ProcessService;
import standin.jira.JiraServer;
import support.TestHost;

/**
 * H8: Jira issue and link handlers as process steps; H11: the client's search, sprints and worklogs, as the
 * host's JiraService bean; both against the Jira stand-in.
 */
class JiraTest {

    static JiraServer jira;
    static TestHost host;
    /**
     * Has the Jira URL but no username or password, so missingSettings can check the error raised
     * when the login is absent.
     */
    static TestHost unconfigured;
    static JiraService service;
    static final String PROCESSES = "src/test/resources/processes/http.json";

    @BeforeAll
    static void start() throws Exception {
        jira = JiraServer.start(0, "bot", "secret");
        // Started first: the engine stand-in's variables follow the last host started.
        unconfigured = TestHost.start("bpmn.process.file", PROCESSES, "webbpm.jira.url", jira.getUrl());
        host = TestHost.start("bpmn.process.file", PROCESSES, "webbpm.jira.url", jira.getUrl(), "webbpm.jira.username", "bot", "webbpm.jira.password", "secret");
        // Taken from the configured host's Spring context, so every direct client call below uses
        // the full settings.
        service = host.host.getContext().getBean(JiraService.class);
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
        unconfigured.close();
        jira.close();
    }

    /**
     * Runs http_jira on the given host with order A-7 and author ann, and returns the process
     * variables as they stand at the end.
     */
    static Map<String, Object> run(TestHost on) {
        return on.host.getContext().getBean(ProcessService.class).executeProcess("http_jira",
                List.of(new BpmnVariableForSave("order", "A-7"), new BpmnVariableForSave("author", "ann")));
    }

    @Test
    void createsAndLinksIssues() {
        Map<String, Object> vars = run(host);
        String first = (String) vars.get("firstKey");
        String second = (String) vars.get("secondKey");
        assertEquals(List.of("HJ-1", "HJ-2"), List.of(first, second));
        assertEquals(jira.getUrl() + "/browse/" + first, vars.get("firstUrl"));
        JsonNode link = jira.links().get(0);
        assertEquals("Blocks", link.at("/type/name").asText());
        assertEquals(first, link.at("/inwardIssue/key").asText());
        assertEquals(second, link.at("/outwardIssue/key").asText());
        assertEquals("by ann", link.at("/comment/body").asText());

        // A null field list leaves the choice of returned fields to the request's default.
        JiraSearchResponse found = service.search(new JiraSearchRequest("key in (" + first + ", " + second + ")", 0, 10, null));
        assertEquals(2, found.total);
        // The process stores the issue id as a Long, while the search answer carries it as text,
        // hence Long.valueOf.
        assertEquals(vars.get("firstId"), Long.valueOf(found.issues.get(0).id));
        assertEquals("Order A-7", found.issues.get(0).fields.summary);
        assertEquals("ann", found.issues.get(0).fields.assignee.name);
        assertNull(found.issues.get(1).fields.assignee);
    }

    @Test
    void searchSprintsAndWorklogs() {
        // The fifth argument is the assignee, as the check on fields.assignee.name shows, so the
        // second issue is created without one.
        String first = service.createIssue(new JiraCreateIssueRequest("CLI", "Task", "First", "d", "ann", "bob")).getKey();
        service.createIssue(new JiraCreateIssueRequest("CLI", "Bug", "Second", "d", null, "bob"));
        // Lies in another project, so it must not count in the "project = CLI" search.
        service.createIssue(new JiraCreateIssueRequest("OTHER", "Bug", "Third", "d", null, "bob"));

        JiraSearchResponse found = service.search(new JiraSearchRequest("project = CLI ORDER BY key", 0, 10, List.of("summary", "assignee", "status")));
        assertEquals(2, found.total);
        Issue issue = found.issues.get(0);
        assertEquals(first, issue.key);
        assertEquals("First", issue.fields.summary);
        assertEquals("ann", issue.fields.assignee.name);
        assertEquals("To Do", issue.fields.status.statusCategory.name);
        // OTHER-1 is named in the key list, but "project = CLI" still filters it out, so the total
        // is 1.
        assertEquals(1, service.search(new JiraSearchRequest("project = CLI AND key in (" + first + ", OTHER-1)", 0, 10, null)).total);

        jira.addSprint("7", "Sprint 1", "closed");
        jira.addSprint("7", "Sprint 2", "active");
        jira.addSprint("7", "Sprint 3", "future");
        // The state filter "active,future" drops the closed sprint, leaving Sprint 2 and Sprint 3
        // in board order.
        JiraSprintResponse sprints = service.getSprints("7", new JiraSprintRequest(0, 10, "active,future"));
        assertEquals(List.of("Sprint 2", "Sprint 3"), sprints.values.stream().map(s -> s.name).toList());
        assertEquals(3, service.getSprints("7", new JiraSprintRequest().withMaxResults(null)).values.size());

        jira.addWorklog(first, "ann", 5400, "review");
        WorklogResponse logs = service.getIssueWorklogs(first);
        assertEquals(1, logs.total);
        assertEquals("1h 30m", logs.worklogs.get(0).timeSpent);
        assertEquals("ann", logs.worklogs.get(0).author.name);
    }

    @Test
    void jiraAnswersErrors() {
        assertThrows(HttpClientErrorException.BadRequest.class,
                () -> service.search(new JiraSearchRequest("summary ~ x", 0, 10, null)));
        assertThrows(HttpClientErrorException.NotFound.class, () -> service.getSprints("99", new JiraSprintRequest()));
        assertThrows(HttpClientErrorException.NotFound.class, () -> service.getIssueWorklogs("NONE-1"));
        assertThrows(HttpClientErrorException.BadRequest.class,
                () -> service.createIssue(new JiraCreateIssueRequest("CLI", "Task", "", "d")));
    }

    @Test
    void missingSettings() {
        // Both the process step and the direct bean call must fail with the same message when only
        // the URL is set.
        RuntimeException e = assertThrows(RuntimeException.class, () -> run(unconfigured));
        assertEquals("Jira configuration is not setted", e.getMessage());
        e = assertThrows(RuntimeException.class,
                () -> unconfigured.host.getContext().getBean(JiraService.class).search(new JiraSearchRequest()));
        assertEquals("Jira configuration is not setted", e.getMessage());
    }
}
