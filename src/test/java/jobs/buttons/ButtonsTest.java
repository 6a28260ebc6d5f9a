/*
 * Runs one host with the buttons page and the buttons_pick process, then calls each button's RPC
 * service and checks the result directly. Delete tests check their own tables over JDBC. Select,
 * cancel and error tests each start a fresh process instance and read its variables and current
 * task through beans taken from the host's context. The context helper builds the query string
 * each task call carries from the instance's current task.
 */
package jobs.buttons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import model.BpmnVariableForSave;
import ru.cg.webbpm.modules.bpmn.workflow.api.bean.Task;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.ProcessService;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.TaskService;
import ru.cg.webbpm.modules.bpmn.workflow.engine.BpmnEngine;
import support.TestHost;

/** Delete, select, cancel and error buttons through their RPC services on the host. */
class ButtonsTest {

    static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        // The process tests never share an instance, since each one starts its own, but all tests
        // share this host.
        host = TestHost.start("pages", "src/test/resources/pages/buttons.json",
                "bpmn.process.file", "src/test/resources/processes/buttons.json");
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
    }

    @Test
    void deleteRemovesTheGivenRowsOnlyAndNothingForAnEmptyList() throws Exception {
        // The table is rebuilt inside the test, so its rows do not depend on test order.
        TestHost.sql("drop table if exists buttons_item", "create table buttons_item (id bigint primary key, title text)",
                "insert into buttons_item values (1, 'a'), (2, 'b'), (3, 'c'), (4, 'd')");
        TestHost.Response deleted = host.rpc("buttons-delete", "DeleteButtonRpcService", "delete", "", List.of(1, 3));
        assertEquals(200, deleted.status, deleted.body);
        assertEquals("2,4", ids());
        // A second delete with an empty list must leave rows 2 and 4 in place.
        host.rpc("buttons-delete", "DeleteButtonRpcService", "delete", "", List.of());
        assertEquals("2,4", ids());
    }

    @Test
    void deleteOnATwoColumnKeyRemovesTheRowsWhoseKeysAreGiven() throws Exception {
        TestHost.sql("drop table if exists buttons_pair", "create table buttons_pair (a bigint, b bigint, primary key (a, b))",
                "insert into buttons_pair values (1, 1), (1, 2), (2, 1), (2, 2)");
        // Each key is given as a list of its column values in key order, here (1,2) and (2,1).
        TestHost.Response deleted = host.rpc("buttons-delete-pair", "DeleteButtonRpcService", "delete", "",
                List.of(List.of(1, 2), List.of(2, 1)));
        assertEquals(200, deleted.status, deleted.body);
        // Aggregating a:b ordered by a then b gives a stable text of the remaining keys.
        assertEquals("1:1,2:2", TestHost.row("select string_agg(a || ':' || b, ',' order by a, b) from buttons_pair"));
    }

    @Test
    void selectCompletesTheTaskWithTheIdTypedByTheVariable() throws Exception {
        Long pid = startProcess();
        // Passes the context, the open task id, the selected id 5, a null argument and one extra
        // variable. The id is stored as the Long 5 and the task moves to Picked.
        TestHost.Response selected = host.rpc("buttons-select", "SelectButtonRpcService", "selectAndCompleteTask",
                context(pid), taskId(pid), 5, null, new BpmnVariableForSave[] {new BpmnVariableForSave("comment", "ok")});
        assertEquals(200, selected.status, selected.body);
        assertEquals(5L, variables(pid).get("itemId"));
        assertEquals("ok", variables(pid).get("comment"));
        assertEquals("Picked", task(pid).getName());
    }

    @Test
    void selectListCompletesTheTaskWithTheIdsInTheVariable() throws Exception {
        Long pid = startProcess();
        // An array of two ids is stored in itemIds as a list of Longs.
        host.rpc("buttons-select-list", "SelectButtonRpcService", "selectListAndCompleteTask",
                context(pid), taskId(pid), new Object[] {5, 6}, null, new BpmnVariableForSave[0]);
        assertEquals(List.of(5L, 6L), variables(pid).get("itemIds"));
        assertEquals("Picked", task(pid).getName());
    }

    @Test
    void selectedDateIsConvertedOnceByTheDeclaredType() throws Exception {
        Long pid = startProcess();
        // The ISO-8601 text must reach the process as a Date.
        TestHost.Response selected = host.rpc("buttons-select-date", "SelectButtonRpcService", "selectAndCompleteTask",
                context(pid), taskId(pid), "2024-03-05T10:15:30.000Z", null, new BpmnVariableForSave[0]);
        assertEquals(200, selected.status, selected.body);
        assertTrue(variables(pid).get("due") instanceof Date, String.valueOf(variables(pid).get("due")));
    }

    @Test
    void selectedDatesAreConvertedOnceByTheConfiguredConverter() throws Exception {
        Long pid = startProcess();
        TestHost.Response selected = host.rpc("buttons-select-dates", "SelectButtonRpcService", "selectListAndCompleteTask",
                context(pid), taskId(pid), new Object[] {"2025-06-01T08:30:00.000Z", "2025-06-03T00:00:00.000Z"}, null,
                new BpmnVariableForSave[0]);
        assertEquals(200, selected.status, selected.body);
        // Each of the two texts must become a Date in the dues list.
        List<?> dues = (List<?>) variables(pid).get("dues");
        assertEquals(2, dues.size());
        assertTrue(dues.get(0) instanceof Date && dues.get(1) instanceof Date, String.valueOf(dues));
        assertEquals("Picked", task(pid).getName());
    }

    @Test
    void cancelCompletesTheTaskWithTheNavigationOnly() throws Exception {
        Long pid = startProcess();
        // Cancel passes only the navigation value back, so itemId stays unset and the process goes
        // to Review.
        TestHost.Response cancelled = host.rpc("buttons-cancel", "CancelButtonRpcService", "cancel", context(pid),
                taskId(pid), "back", new BpmnVariableForSave[0]);
        assertEquals(200, cancelled.status, cancelled.body);
        assertEquals("back", variables(pid).get("navigation"));
        assertNull(variables(pid).get("itemId"));
        assertEquals("Review", task(pid).getName());
    }

    @Test
    void errorButtonMovesToTheCatchingTaskAndStartsIt() throws Exception {
        Long pid = startProcess();
        TestHost.Response fired = host.rpc("buttons-error", "ErrorButtonRpcService", "fireErrorEvent", context(pid), "noItem");
        assertEquals(200, fired.status, fired.body);
        // The response names the task the error moved to; its page task name is checked by that
        // id.
        long taskId = fired.json().get("taskId").asLong();
        assertEquals("Review", bean(TaskService.class).getTaskPageByTaskInstanceId(pid, taskId).getTaskName());
        assertNull(task(pid), "started by the host's user, so no longer free to anyone else");
    }

    @Test
    void anErrorNobodyCatchesFailsAndLeavesTheTaskOpen() throws Exception {
        Long pid = startProcess();
        Long taskId = taskId(pid);
        // An error code that nothing catches fails with an error status, and the task that was
        // current before stays current.
        TestHost.Response fired = host.rpc("buttons-error", "ErrorButtonRpcService", "fireErrorEvent", context(pid), "other");
        assertTrue(fired.status >= 400, fired.toString());
        assertEquals(taskId, task(pid).getId());
    }

    /**
     * Starts buttons_pick with no variables and returns its instance id.
     */
    private static Long startProcess() {
        return bean(ProcessService.class).startProcess("buttons_pick", List.of());
    }

    /**
     * Reads the remaining buttons_item ids straight from the database as a comma list in id order;
     * string_agg gives null when no rows are left.
     */
    private static String ids() throws Exception {
        try (Connection c = DriverManager.getConnection(TestHost.URL, TestHost.USER, TestHost.PASSWORD);
             ResultSet rs = c.createStatement().executeQuery("select string_agg(id::text, ',' order by id) from buttons_item")) {
            rs.next();
            return rs.getString(1);
        }
    }

    /**
     * Takes a bean from the running host's context, so tests reach the platform services without
     * RPC.
     */
    private static <T> T bean(Class<T> type) {
        return host.host.getContext().getBean(type);
    }

    private static Long taskId(Long pid) {
        return bean(TaskService.class).getCurrentUserTask(pid).taskId;
    }

    /**
     * Builds the query string that the task-bound RPC calls carry, naming the instance and its
     * current user task.
     */
    private static String context(Long pid) {
        return "?processInstanceId=" + pid + "&taskInstanceId=" + taskId(pid);
    }

    /**
     * Reads the instance's variables from the engine at call time, so each assertion sees the
     * state after the RPC returned.
     */
    private static Map<String, Object> variables(Long pid) {
        BpmnEngine engine = bean(BpmnEngine.class);
        return engine.variables(engine.instance(pid));
    }

    /**
     * The first task listed by getTasks for this process instance, or null when none is listed.
     */
    private static Task task(Long pid) {
        return bean(TaskService.class).getTasks().stream()
                .filter(t -> t.getProcessInstanceId().equals(pid)).findFirst().orElse(null);
    }
}
