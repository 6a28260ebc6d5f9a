package jobs.reporting;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.ProcessService;

import support.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * B2 execute-SQL button through RPC and H2 SQL and list-SQL handlers as steps of the processes in
 * src/test/resources/processes/reporting.json, run by the engine of the host, over rep_item.
 */
class SqlJobsTest {

    private static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        TestHost.sql("drop table if exists rep_item",
                "create table rep_item (id serial primary key, name text, qty int)",
                "insert into rep_item (name, qty) values ('Nut', 3), ('Bolt', 4), ('Bolt', 6), ('Washer', 12)");
        host = TestHost.start("pages", "src/test/resources/pages/reporting.json",
                "bpmn.process.file", "src/test/resources/processes/reporting.json");
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
    }

    @Test
    void b2ExecuteSqlButtonInsertsWithTheParametersPassed() throws Exception {
        TestHost.Response response = host.rpc("rep-sql-button", "ExecuteSqlButtonRpcService", "executeSql", "",
                List.of("Pin", 9));
        assertEquals(200, response.status, response.body);
        // the generated keys of the inserted row
        int id = response.json().get(0).asInt();
        assertEquals("Pin", response.json().get(1).asText());
        assertEquals(1, count("select count(*) from rep_item where id = " + id + " and name = 'Pin' and qty = 9"));
    }

    @Test
    void h2SqlStepsInsertUpdateSelectAndListWithArrayParameter() {
        Map<String, Object> variables = run("rep-sql", "name", "Screw", "qty", 5,
                "wanted", new ArrayList<>(List.of("Bolt", "Screw")), "names", new ArrayList<>(List.of("stale")));
        Object newId = variables.get("newId");
        assertEquals(1, count("select count(*) from rep_item where name = 'Screw' and id = " + newId));
        assertEquals("Screw", variables.get("readName"));
        assertEquals(10, variables.get("readQty"));
        assertEquals(List.of("Bolt", "Bolt", "Screw"), variables.get("names"));
        assertEquals(List.of(4, 6, 10), variables.get("qtys"));
    }

    @Test
    void selectStepNeedsExactlyOneRow() {
        assertEquals(1, run("rep-sql-select", "name", "Nut").get("newId"));
        Exception none = assertThrows(IllegalStateException.class, () -> run("rep-sql-select", "name", "Rivet"));
        assertEquals("Query \"select id from rep_item where name = ?\" with arguments [Rivet] returned no results.",
                none.getMessage());
        Exception several = assertThrows(IllegalStateException.class, () -> run("rep-sql-select", "name", "Bolt"));
        assertTrue(several.getMessage().endsWith("returned more than one row."), several.getMessage());
    }

    @Test
    void listStepRefusesAResultVariableThatIsNotACollection() {
        Exception e = assertThrows(IllegalStateException.class, () -> run("rep-sql-list", "names", "Nut"));
        assertEquals("Variable \"names\" is not a collection", e.getMessage());
    }

    @Test
    void h4ReportOfTheChosenRecordIntoVariables() {
        Map<String, Object> variables = run("rep-report");
        assertEquals("item-card.csv", variables.get("reportName"));
        assertEquals("'itemName';'itemQty'\n'Washer';'12'\n",
                new String((byte[]) variables.get("reportContent"), StandardCharsets.UTF_8));
        Exception e = assertThrows(RuntimeException.class, () -> run("rep-report-none"));
        assertEquals("Query returned no rows while generating report [item-card]", e.getMessage());
    }

    /** Runs the process to its end with the given name/value pairs and returns its variables. */
    static Map<String, Object> run(String processId, Object... variables) {
        List<BpmnVariableForSave> values = new ArrayList<>();
        for (int i = 0; i < variables.length; i += 2) {
            values.add(new BpmnVariableForSave((String) variables[i], variables[i + 1]));
        }
        return host.host.getContext().getBean(ProcessService.class).executeProcess(processId, values);
    }

    static int count(String sql) {
        try (Connection connection = DriverManager.getConnection(TestHost.URL, TestHost.USER, TestHost.PASSWORD);
             ResultSet rs = connection.createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
