/*
 * Seeds a rep_kind table and a rep_item table through TestHost.sql, then starts one host with the
 * reporting page and process file that every test shares. Each test drives that host in one of two
 * ways: rpc calls on page components, or running a process to its end through run. It then checks
 * either the returned JSON and variables or the database itself through count. The serial ids
 * follow insert order: Nut is 1, the Bolts are 2 and 3, Washer is 4. Several tests add rows such
 * as Pin, Screw and Clamp, so checks select by id or name rather than assuming a fixed row count.
 */
package jobs.reporting;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.ProcessService;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.TaskService;

import support.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * B2 execute-SQL button and B3 report buttons through RPC on src/test/resources/pages/reporting.json;
 * H2 SQL and list-SQL handlers (the SQL handler also as a form post-action) and H4 reporting handler as
 * steps of the processes in
 * src/test/resources/processes/reporting.json, run by the engine of the host. Over rep_item and its
 * kinds, rep_kind.
 */
class ReportingJobsTest {

    private static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        // rep_item is dropped before rep_kind because it references it. Only Nut and the first
        // Bolt get kind 1, Fastener. The two Bolt rows are what make a select by name 'Bolt'
        // return more than one row.
        TestHost.sql("drop table if exists rep_item", "drop table if exists rep_kind",
                "create table rep_kind (id serial primary key, title text)",
                "create table rep_item (id serial primary key, name text, qty int, kind_id int references rep_kind)",
                "insert into rep_kind (title) values ('Fastener')",
                "insert into rep_item (name, qty, kind_id) values ('Nut', 3, 1), ('Bolt', 4, 1), ('Bolt', 6, null),"
                        + " ('Washer', 12, null)");
        // Settings go to the host as alternating name and value strings: the page file, then the
        // process file the engine runs.
        host = TestHost.start("pages", "src/test/resources/pages/reporting.json",
                "bpmn.process.file", "src/test/resources/processes/reporting.json");
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
    }

    @Test
    void b2ExecuteSqlButtonInsertsWithTheParametersPassed() throws Exception {
        // The arguments are component guid, service, method and an empty query string. The list
        // then gives the SQL parameters in order, name first and qty second.
        TestHost.Response response = host.rpc("rep-sql-button", "ExecuteSqlButtonRpcService", "executeSql", "",
                List.of("Pin", 9));
        assertEquals(200, response.status, response.body);
        // the generated keys of the inserted row
        int id = response.json().get(0).asInt();
        assertEquals("Pin", response.json().get(1).asText());
        // The check matches on the returned id as well as the values, so other rows named Pin
        // cannot satisfy it.
        assertEquals(1, count("select count(*) from rep_item where id = " + id + " and name = 'Pin' and qty = 9"));
    }

    @Test
    void b3ReportButtonsFromTheRecordThroughTheGraphAndFromTheFormValues() throws Exception {
        // File content comes back Base64-encoded, and decode turns it into UTF-8 text for
        // comparison.
        TestHost.Response entity = host.rpc("rep-entity-report", "EntityGraphReportingButtonRpcService", "generate", "");
        assertEquals(200, entity.status, entity.body);
        assertEquals("item-sheet.csv", entity.json().get("fileName").asText());
        // Only Nut appears, with the title of its kind taken from rep_kind.
        assertEquals("item,kind\nNut,Fastener\n", decode(entity.json().get("fileContent").asText()));

        // Form values go as componentGuid and value pairs. rep-field-other is sent on purpose, and
        // the expected file below leaves it out.
        TestHost.Response form = host.rpc("rep-form-report", "FormReportingButtonRpcService", "generate", "",
                List.of(Map.of("componentGuid", "rep-field-who", "value", "Lee|Ann"),
                        Map.of("componentGuid", "rep-field-amount", "value", 250),
                        Map.of("componentGuid", "rep-field-other", "value", "not in the report")));
        assertEquals(200, form.status, form.body);
        assertEquals("request.csv", form.json().get("fileName").asText());
        // The separator is a pipe, so the value Lee|Ann, which contains one, is written in double
        // quotes. The header puts amount before who.
        assertEquals("amount|who\n250|\"Lee|Ann\"\n", decode(form.json().get("fileContent").asText()));
    }

    @Test
    void h2SqlStepsInsertUpdateSelectAndListWithArrayParameter() {
        // Variables are alternating names and values. The names list starts with "stale", and that
        // entry is absent from the expected result, so the list step replaces the collection's
        // contents instead of adding to them.
        Map<String, Object> variables = run("rep-sql", "name", "Screw", "qty", 5,
                "wanted", new ArrayList<>(List.of("Bolt", "Screw")), "names", new ArrayList<>(List.of("stale")));
        Object newId = variables.get("newId");
        assertEquals(1, count("select count(*) from rep_item where name = 'Screw' and id = " + newId));
        assertEquals("Screw", variables.get("readName"));
        // readQty is 10 although qty 5 was passed, so the inserted row is changed by an update
        // step before it is read back.
        assertEquals(10, variables.get("readQty"));
        assertEquals(List.of("Bolt", "Bolt", "Screw"), variables.get("names"));
        // qtys follows the same rows as names: Bolt 4, Bolt 6, then the updated Screw 10.
        assertEquals(List.of(4, 6, 10), variables.get("qtys"));
        // a primitive array is passed as an SQL array too
        assertEquals(List.of("Nut", "Bolt"), run("rep-sql-ids", "ids", new long[]{1, 2}, "names", new ArrayList<>()).get("names"));
    }

    @Test
    void h2SqlHandlerAsFormPostActionWithTheSavedIdAndAProcessVariable() throws Exception {
        // Starting rep-form-flow with qty 42 leaves the process at a user task. That task's id is
        // needed for the form save below.
        Long pid = host.host.getContext().getBean(ProcessService.class).startProcess("rep-form-flow",
                List.of(new BpmnVariableForSave("qty", 42)));
        Long taskId = host.host.getContext().getBean(TaskService.class).getCurrentUserTask(pid).taskId;
        TestHost.Response saved = host.rpc("rep-form", "FormRpcService", "saveData",
                "?processInstanceId=" + pid + "&taskInstanceId=" + taskId, null,
                List.of(Map.of("componentGuid", "rep-f-name", "value", "Clamp")), false, List.of());
        assertEquals(200, saved.status, saved.body);
        // The response body of saveData is the saved record's id, used directly in the SQL check.
        assertEquals(1, count("select count(*) from rep_item where name = 'Clamp' and qty = 42 and id = " + saved.body));
    }

    @Test
    void selectStepNeedsExactlyOneRow() {
        // Nut is the first seeded row, so its id is 1.
        assertEquals(1, run("rep-sql-select", "name", "Nut").get("newId"));
        Exception none = assertThrows(IllegalStateException.class, () -> run("rep-sql-select", "name", "Rivet"));
        // The failure message quotes the SQL and its argument list.
        assertEquals("Query \"select id from rep_item where name = ?\" with arguments [Rivet] returned no results.",
                none.getMessage());
        // 'Bolt' matches at least ids 2 and 3.
        Exception several = assertThrows(IllegalStateException.class, () -> run("rep-sql-select", "name", "Bolt"));
        assertTrue(several.getMessage().endsWith("returned more than one row."), several.getMessage());
    }

    @Test
    void listStepRefusesAResultVariableThatIsNotACollection() {
        // names is given a String here, not a list.
        Exception e = assertThrows(IllegalStateException.class, () -> run("rep-sql-list", "names", "Nut"));
        assertEquals("Variable \"names\" is not a collection", e.getMessage());
    }

    @Test
    void h4ReportOfTheChosenRecordIntoVariables() {
        Map<String, Object> variables = run("rep-report");
        assertEquals("item-card.csv", variables.get("reportName"));
        // This report quotes values with ' and separates them with ;. The record it reads is
        // Washer with qty 12.
        assertEquals("'itemName';'itemQty'\n'Washer';'12'\n",
                new String((byte[]) variables.get("reportContent"), StandardCharsets.UTF_8));
        Exception e = assertThrows(RuntimeException.class, () -> run("rep-report-none"));
        assertEquals("Query returned no rows while generating report [item-card]", e.getMessage());
    }

    /** Runs the process to its end with the given name/value pairs and returns its variables. */
    static Map<String, Object> run(String processId, Object... variables) {
        // Pairs are read two at a time, so each name must be a String. An odd-length array fails
        // on its last name.
        List<BpmnVariableForSave> values = new ArrayList<>();
        for (int i = 0; i < variables.length; i += 2) {
            values.add(new BpmnVariableForSave((String) variables[i], variables[i + 1]));
        }
        // executeProcess returns the process variables as they stand when it ends.
        return host.host.getContext().getBean(ProcessService.class).executeProcess(processId, values);
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    static int count(String sql) {
        // The check opens its own JDBC connection with the TestHost credentials, apart from the
        // host's. It reads the first column of the first row, and wraps SQLException so that tests
        // need not declare it.
        try (Connection connection = DriverManager.getConnection(TestHost.URL, TestHost.USER, TestHost.PASSWORD);
             ResultSet rs = connection.createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
