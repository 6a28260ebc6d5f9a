/*
 * Drives the process REST API under API with host.send, the admin grids, label, abort and tab
 * services with host.rpc, and reads variables straight from the ProcessService bean. One host
 * serves all tests, so instances started by one test stay in the engine for the others. Tests
 * therefore find their own instances by the pid that start returns, or use filters and sort orders
 * whose results do not depend on test order. The helpers at the end build request bodies and
 * filters, assert the status, and parse the JSON answers.
 */
package jobs.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.cg.webbpm.modules.bpmn.workflow.api.bean.ProcessVariableSummary;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.ProcessService;
import support.TestHost;

/**
 * P1-P6, H1 and C7: the REST API under /bpm/api/v2, the admin grids, label and abort on the page
 * src/test/resources/pages/process.json, the tab state, over src/test/resources/processes/process.json.
 */
class ProcessJobsTest {

    static final String API = "/bpm/api/v2";
    static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        // The authorities cover starting processes, listing and starting tasks, and the admin
        // abort, list, read and variable-read calls that these tests use.
        host = TestHost.start("pages", "src/test/resources/pages/process.json",
                "bpmn.process.file", "src/test/resources/processes/process.json",
                "user.authorities", "BPMN.USER.START_PROCESS,BPMN.USER.TASK_LIST,BPMN.USER.START_TASK,"
                        + "BPMN.ADMIN.PROCESS_INSTANCE.ABORT,BPMN.ADMIN.PROCESS_INSTANCE.LIST,"
                        + "BPMN.ADMIN.PROCESS_INSTANCE.VARIABLE_READ,BPMN.ADMIN.PROCESS_INSTANCE.READ");
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
    }

    @Test
    void p1StartableDefinitions() throws Exception {
        // Exactly these three ids are expected, in this order.
        JsonNode list = ok("GET", API + "/process_definition", null);
        assertEquals(List.of("process_call", "process_order", "process_vars"), list.findValuesAsText("id"));
        // Index 1 is process_order, which the engine lists as "Order", version 2.
        assertEquals("Order", list.get(1).get("name").asText());
        assertEquals("2", list.get(1).get("version").asText());
    }

    @Test
    void p2StartWithTypedVariablesAndUnknownDefinition() throws Exception {
        // Start answers with the bare instance id, and each variable's type string decides the
        // Java type it is stored as.
        long pid = ok("POST", API + "/process_definition/process_order/start", "{\"processVariables\": ["
                + var("customer", "STRING", "Ann") + "," + var("quantity", "INT", "3") + "," + var("urgent", "BOOLEAN", "true")
                + "," + var("price", "DOUBLE", "9.5") + "," + var("count", "LONG", "7") + "]}").asLong();
        Map<String, Object> variables = variables(pid);
        assertEquals("Ann", variables.get("customer"));
        // INT gives an Integer 3, while LONG gives 7L and DOUBLE gives 9.5.
        assertEquals(3, variables.get("quantity"));
        assertEquals(true, variables.get("urgent"));
        assertEquals(9.5, variables.get("price"));
        assertEquals(7L, variables.get("count"));
        // Status was not passed in; the process itself sets it to "new".
        assertEquals("new", variables.get("status"));

        TestHost.Response unknown = host.send("POST", API + "/process_definition/nope/start", null);
        // An unknown definition gives 400 with a readable message, not a server error.
        assertEquals(400, unknown.status, unknown.body);
        assertEquals("Unknown process definition: nope", unknown.json().get("message").asText());
    }

    @Test
    void h1SetCopyClearThroughExecute() throws Exception {
        // Execute runs the process to its end and returns its final variables; e has no type.
        JsonNode result = ok("POST", API + "/process_definition/process_vars/execute", "{\"processVariables\": ["
                + var("c", "STRING", "1") + "," + var("d", "STRING", "2") + "," + var("e", null, "3") + "]}");
        // The process sets a and b to "y", clears c, d and e to null, and sets n to 5; the key
        // order is part of the expectation.
        assertEquals("{\"a\":\"y\",\"b\":\"y\",\"c\":null,\"d\":null,\"e\":null,\"n\":5}", result.toString());
    }

    @Test
    void p3TaskListAvailableTaskStartAndPage() throws Exception {
        long pid = startOrder("Bob");
        JsonNode task = task(pid);
        assertEquals("Review order", task.get("name").asText());
        assertEquals("Ready", task.get("status").asText());
        // The available task of the instance must be the same task the task list shows.
        long tid = ok("GET", API + "/process/" + pid + "/available_task", null).get("taskId").asLong();
        assertEquals(task.get("id").asLong(), tid);

        // Starting the task moves it from Ready to InProgress and makes the host's user, admin,
        // its owner.
        ok("POST", API + "/process/" + pid + "/task/" + tid + "/start", null);
        assertEquals("InProgress", task(pid).get("status").asText());
        assertEquals("admin", task(pid).get("actualOwner").asText());

        JsonNode page = ok("GET", API + "/process/" + pid + "/task/" + tid + "/page", null);
        assertEquals("Review order", page.get("taskName").asText());
        // The page lists every variable the process declares; unset ones appear as empty strings.
        assertEquals("{\"customer\":\"Bob\",\"quantity\":\"\",\"urgent\":\"\",\"price\":\"\",\"status\":\"new\","
                + "\"approvedOn\":\"\",\"count\":\"\",\"tab\":\"\",\"navigation\":\"\"}", page.get("bpmnVariables").toString());
    }

    @Test
    void p4CompleteWithNavigationAndConversionByDeclaredType() throws Exception {
        long pid = startOrder("Cid");
        long tid = availableTask(pid);
        // The last path segment, approve, picks the outgoing path, and each value is converted by
        // its declared type.
        ok("POST", API + "/process/" + pid + "/task/" + tid + "/complete/approve",
                "[{\"name\": \"approvedOn\", \"value\": \"01.05.2024\"}, {\"name\": \"count\", \"value\": 7},"
                        + " {\"name\": \"price\", \"value\": 3}]");
        Map<String, Object> variables = variables(pid);
        // "01.05.2024" becomes a Date, 7 becomes the Long 7L, and 3 becomes the Double 3.0.
        assertTrue(variables.get("approvedOn") instanceof Date);
        assertEquals(7L, variables.get("count"));
        assertEquals(3.0, variables.get("price"));

        long next = availableTask(pid);
        JsonNode page = ok("GET", API + "/process/" + pid + "/task/" + next + "/page", null);
        assertEquals("Approve order", page.get("taskName").asText());
        // That date is read as day.month.year and rendered as ISO UTC midnight of 1 May 2024.
        assertEquals("2024-05-01T00:00:00.000Z", page.at("/bpmnVariables/approvedOn").asText());
        assertEquals("approve", page.at("/bpmnVariables/navigation").asText());

        ok("POST", API + "/process/" + pid + "/task/" + next + "/complete/done", "[]");
        assertEquals("approved", variables(pid).get("status"));
        assertEquals(2, host.host.getContext().getBean(ProcessService.class).getProcessInstanceById(pid).getState());
    }

    @Test
    void navigationPicksTheNodeAndUnknownTypesFail() throws Exception {
        long pid = startOrder("Dan");
        long tid = availableTask(pid);
        // "many" cannot be converted to quantity's declared type, so the call gives 500 and the
        // task stays available, as the next check shows.
        TestHost.Response wrongType = host.send("POST", API + "/process/" + pid + "/task/" + tid + "/complete/reject",
                "[{\"name\": \"quantity\", \"value\": \"many\"}]");
        assertEquals(500, wrongType.status, wrongType.body);
        assertEquals(tid, availableTask(pid));

        ok("POST", API + "/process/" + pid + "/task/" + tid + "/complete/reject", "[]");
        assertEquals("rejected", variables(pid).get("status"));
        assertEquals("reject", variables(pid).get("navigation"));
        // Once reject has ended the process, available_task answers 200 with an empty body.
        assertEquals("", host.send("GET", API + "/process/" + pid + "/available_task", null).body);
    }

    @Test
    void p5p6AdminGridsLabelAndAbort() throws Exception {
        List<Long> pids = new ArrayList<>();
        // Starts three instances of the Call back process for customers E1, E2 and E3, keeping
        // their ids in start order.
        for (String customer : List.of("E1", "E2", "E3")) {
            pids.add(ok("POST", API + "/process_definition/process_call/start",
                    "{\"processVariables\": [" + var("customer", "STRING", customer) + "]}").asLong());
        }
        // The RPC body is a JSON array of the method's arguments, here the id of E1.
        ok("POST", "/rpc/process-abort/AbortProcessService/abortProcess", "[" + pids.get(0) + "]");
        // Aborting an instance that is already aborted must fail with 500.
        TestHost.Response again = host.rpc("process-abort", "AbortProcessService", "abortProcess", "", pids.get(0));
        assertEquals(500, again.status, again.body);
        // Runs process_vars to its end, so a completed Variables instance exists whatever order
        // the tests run in.
        ok("POST", API + "/process_definition/process_vars/execute", null);

        // Sorting by start time, newest first, puts the instances started just above at the top.
        List<Object> byStartDesc = List.of(Map.of("column", "process$start", "sortOrder", "DESC"));
        // With no filter, the first page of two rows is expected to be E3 then E2; the aborted E1
        // and the completed Variables run are not among them.
        JsonNode active = grid("process-instances", 0, 2, List.of(), byStartDesc);
        assertEquals(List.of(pids.get(2), pids.get(1)), column(active, "row_uid"));
        assertEquals(List.of("Call back", "Call back"), active.findValuesAsText("process$processName"));
        assertEquals(List.of("1", "1"), active.findValuesAsText("process$processVersion"));
        // Offset 1 and limit 1 return only the second row, E2.
        assertEquals(List.of(pids.get(1)), column(grid("process-instances", 1, 1, List.of(), byStartDesc), "row_uid"));
        JsonNode aborted = grid("process-instances", 0, 1, List.of(filter("process-state", "ABORTED")), byStartDesc);
        assertEquals(List.of(pids.get(0)), column(aborted, "row_uid"));
        // The two filters combine: every row must be a completed instance named Variables.
        JsonNode completed = grid("process-instances", 0, 100, List.of(filter("process-state", "COMPLETE"),
                filter("process-name", "Variables")), List.of());
        assertTrue(completed.get("rows").size() > 0);
        completed.findValuesAsText("process$processName").forEach(name -> assertEquals("Variables", name));

        // The instance id goes in as text; each row's row_uid is the variable's name.
        JsonNode variables = grid("process-variables", 0, 10, List.of(filter("processInstanceId", pids.get(0).toString())), List.of());
        assertEquals("{\"row_uid\":\"customer\",\"name\":\"customer\",\"value\":\"E1\"}", variables.at("/rows/0").toString());

        // The label joins the process name and its version.
        assertEquals("Call back (version 1)", host.rpc("process-label", "ProcessInfoLabelRpcService", "getValue", "", pids.get(0)).json().asText());
    }

    @Test
    void c7TabStateInTheTaskContext() throws Exception {
        long pid = startOrder("Eve");
        // The tab RPC reads the instance and task from these query parameters.
        String context = "?processInstanceId=" + pid + "&taskInstanceId=" + availableTask(pid);
        assertEquals(200, host.rpc("process-tabs", "TabContainerStateRpcService", "saveActiveTabHeading", context, "Details").status);
        assertEquals("Details", host.rpc("process-tabs", "TabContainerStateRpcService", "getLastActiveTabHeading", context).json().asText());
        // The saved heading is stored in the process variable tab, so it survives as process
        // state.
        assertEquals("Details", variables(pid).get("tab"));
    }

    /**
     * Starts process_order with only the customer set and returns the new instance id.
     */
    static long startOrder(String customer) throws Exception {
        return ok("POST", API + "/process_definition/process_order/start",
                "{\"processVariables\": [" + var("customer", "STRING", customer) + "]}").asLong();
    }

    /**
     * Returns the id of the task currently available in the given instance; it fails if no task is
     * available.
     */
    static long availableTask(long pid) throws Exception {
        return ok("GET", API + "/process/" + pid + "/available_task", null).get("taskId").asLong();
    }

    /**
     * Scans the whole task list for the first task of the given instance, and fails the test with
     * AssertionError if there is none.
     */
    static JsonNode task(long pid) throws Exception {
        for (JsonNode task : ok("GET", API + "/task", null)) {
            if (task.get("processInstanceId").asLong() == pid) {
                return task;
            }
        }
        throw new AssertionError("No task of instance " + pid);
    }

    /**
     * LinkedHashMap keeps the order in which the engine returns the variables; each entry takes
     * the summary's new value.
     */
    static Map<String, Object> variables(long pid) {
        Map<String, Object> variables = new java.util.LinkedHashMap<>();
        for (ProcessVariableSummary variable : host.host.getContext().getBean(ProcessService.class).getProcessInstanceVariables(pid)) {
            variables.put(variable.getName(), variable.getNewValue());
        }
        return variables;
    }

    /**
     * Sends offset, limit, filters and sorts as the loadData arguments of the grid component named
     * by guid, and asserts 200 before parsing.
     */
    static JsonNode grid(String guid, int offset, int limit, List<Object> filters, List<Object> sorts) throws Exception {
        TestHost.Response response = host.rpc(guid, "GridRpcService", "loadData", "", offset, limit, filters, sorts);
        assertEquals(200, response.status, response.body);
        return response.json();
    }

    /**
     * Reads the named field of each row as a long, so row_uid values can be compared with instance
     * ids.
     */
    static List<Long> column(JsonNode rows, String name) {
        List<Long> values = new ArrayList<>();
        rows.get("rows").forEach(row -> values.add(row.get(name).asLong()));
        return values;
    }

    /**
     * Builds one EQUAL filter model for the component with the given guid.
     */
    static Map<String, Object> filter(String componentGuid, Object value) {
        return Map.of("componentGuid", componentGuid, "filterModels", List.of(Map.of("operation", "EQUAL", "value", value)));
    }

    /**
     * Every value is written as a JSON string, so numbers and booleans arrive as text and only the
     * type field decides conversion; a null type is written as JSON null.
     */
    static String var(String name, String type, String value) {
        return "{\"name\": \"" + name + "\", \"type\": " + (type == null ? "null" : "\"" + type + "\"")
                + ", \"value\": \"" + value + "\"}";
    }

    /**
     * Asserts status 200 and returns null for an empty body, otherwise the parsed JSON.
     */
    static JsonNode ok(String method, String path, String body) throws Exception {
        TestHost.Response response = host.send(method, path, body);
        assertEquals(200, response.status, response.body);
        return response.body.isEmpty() ? null : response.json();
    }
}
