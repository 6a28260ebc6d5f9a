package jobs.defaults;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.ProcessService;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.TaskService;
import support.TestHost;

/** F6 field default values and F7 fields filled on an event, through the host. */
class DefaultValuesTest {

    static TestHost host;
    static long ann;
    static long bob;
    /**
     * The event rows are dated around the current year, so the expected dates hold whenever the
     * test runs.
     */
    static final int YEAR = LocalDate.now().getYear();
    /**
     * Timestamp.valueOf reads the text in the JVM zone. Instant.toString drops a zero fraction,
     * e.g. "2024-03-05T09:15:30Z" in UTC+1, so ".000" is put back to match what the host sends.
     */
    static final String BORN = Timestamp.valueOf("2024-03-05 10:15:30").toInstant().toString().replace("Z", ".000Z");

    @BeforeAll
    static void start() throws Exception {
        // Bob's row has an empty kind and nulls elsewhere. The events fall one last year, two on
        // the same day this year, one next year and one without a day.
        TestHost.sql("drop table if exists defaults_person, defaults_setting, defaults_event",
                "create table defaults_person (id bigserial primary key, code text, name text, kind text,"
                        + " active boolean, born timestamp, wake time, level bigint, age integer)",
                "create table defaults_setting (id serial primary key, max_age integer)",
                "create table defaults_event (id serial primary key, day date, year integer)",
                "insert into defaults_person (code, name, kind, active, born, wake, level, age) values"
                        + " ('A-1', 'Ann', 'B', true, '2024-03-05 10:15:30', '07:30:00', 3, 30),"
                        + " ('A-2', 'Bob', '', null, null, null, null, null)",
                "insert into defaults_setting (max_age) values (65)",
                "insert into defaults_event (day, year) values ('" + (YEAR - 1) + "-12-31', " + (YEAR - 1) + "),"
                        + " ('" + YEAR + "-05-01', " + YEAR + "), ('" + YEAR + "-05-01', " + YEAR + "),"
                        + " ('" + (YEAR + 1) + "-01-02', " + (YEAR + 1) + "), (null, " + YEAR + ")");
        // The process file holds defaults_fill, which task() starts.
        host = TestHost.start("pages", "src/test/resources/pages/defaults.json",
                "bpmn.process.file", "src/test/resources/processes/defaults.json");
        // Ids come from bigserial, so they are read back by code.
        ann = id("A-1");
        bob = id("A-2");
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
    }

    @Test
    void formFieldsGetTheirDefaultsOfEveryKindConvertedForTheClient() throws Exception {
        // Each kind comes in its JSON form: texts quoted, numbers and booleans bare, the timestamp
        // as UTC text, the time as HH:mm:ss. The dates show only this year and next, the duplicate
        // 1 May once, newest first.
        assertEquals("{d-name=\"Ann\", d-kind=\"B\", d-born=\"" + BORN + "\", d-wake=\"07:30:00\", d-level=3,"
                + " d-max=65, d-active=true, d-dates=[\"02.01." + (YEAR + 1) + "\",\"01.05." + YEAR + "\"]}",
                defaults("defaults-form", task(ann), "d-name", "d-kind", "d-born", "d-wake", "d-level", "d-max",
                        "d-active", "d-dates"));
    }

    @Test
    void calendarDefaultLeavesOutARowWithoutADate() throws Exception {
        // The calendar default needs no process, and the row with a null day is left out.
        assertEquals("{d-dates=[\"02.01." + (YEAR + 1) + "\",\"01.05." + YEAR + "\"]}", defaults("defaults-form", "", "d-dates"));
    }

    @Test
    void aGraphDefaultThatFindsSeveralRowsAnswersTheBundleError() throws Exception {
        TestHost.Response response = host.rpc("defaults-form", "DefaultValueLoaderRpcServiceV2",
                "loadFieldDefaultValues", "", List.of("d-max", "d-many"));
        // One field matching several rows fails the whole call with 400, even with d-max asked in
        // the same call.
        assertEquals(400, response.status, response.body);
        assertEquals("The default value of d-many matches more than one row", response.json().get("message").asText());
    }

    @Test
    void columnDefaultsNeedTheProcessVariableAndAnUnknownKeyGivesNulls() throws Exception {
        // Without a process, and on defaults-plain even with one, d-name is not answered; d-max
        // does not depend on it.
        assertEquals("{d-max=65}", defaults("defaults-form", "", "d-max", "d-name"));
        assertEquals("{d-max=65}", defaults("defaults-plain", task(ann), "d-max", "d-name"));
        // With key -1 no record is found, and the fields are answered with null rather than left
        // out.
        assertEquals("{d-active=null, d-name=null, d-born=null}",
                defaults("defaults-form", task(-1L), "d-active", "d-name", "d-born"));
    }

    @Test
    void anEventFillsTheFieldsFromTheRecordWhoseKeyItPasses() throws Exception {
        String[] guids = {"e-name", "e-kind", "e-active", "e-born", "e-day", "e-wake", "e-level", "e-combo",
                "e-age"};
        // Ann's key goes as a number and Bob's as text; both find the record. e-day shows the date
        // of born as dd.MM.yyyy.
        assertEquals("{e-name=\"Ann\", e-kind=\"B\", e-active=true, e-born=\"" + BORN + "\", e-day=\"05.03.2024\","
                + " e-wake=\"07:30:00\", e-level=3, e-combo=3, e-age=30}", onEvent("defaults-event", ann, guids));
        // Bob's empty kind comes back null, like his null columns.
        assertEquals("{e-name=\"Bob\", e-kind=null, e-active=null, e-born=null, e-day=null, e-wake=null,"
                + " e-level=null, e-combo=null, e-age=null}", onEvent("defaults-event", String.valueOf(bob), guids));
    }

    @Test
    void anEventKeyCanMatchAnotherColumnAndUnknownOrNullKeysFillNothing() throws Exception {
        // defaults-event-code finds the record by code, not id. The unknown guid "nope" is not
        // answered.
        assertEquals("{e-name=\"Bob\"}", onEvent("defaults-event-code", "A-2", "e-name", "nope"));
        // A code with no record answers the field with null.
        assertEquals("{e-name=null}", onEvent("defaults-event-code", "Z-9", "e-name"));
        // A null key answers an empty list.
        assertEquals("[]", host.rpc("defaults-event", "ContainerLoaderRpcService", "loadData", "",
                new Object[] {null}, List.of("e-name")).body);
    }

    @Test
    void eventLoadsRejectSeveralParamsNoLoadableFieldAndKindsWithoutAColumn() throws Exception {
        TestHost.Response two = host.rpc("defaults-event", "ContainerLoaderRpcService", "loadData", "",
                new Object[] {ann, bob}, List.of("e-name"));
        // Two keys in one call are refused with this message.
        assertEquals("Can't support multiple params loading", two.json().get("message").asText(), two.body);
        TestHost.Response none = host.rpc("defaults-event", "ContainerLoaderRpcService", "loadData", "",
                new Object[] {ann}, List.of("nope", "defaults-dao"));
        // Neither "nope" nor "defaults-dao" is a field that loads, so the call has nothing to do
        // and answers 400.
        assertEquals(400, none.status);
        assertEquals("No control data to load", none.json().get("message").asText());
        TestHost.Response link = host.rpc("defaults-event", "ContainerLoaderRpcService", "loadData", "",
                new Object[] {ann}, List.of("e-link"));
        // A link field cannot be filled by column on an event.
        assertEquals("On event value loading by column is not supported in link field",
                link.json().get("message").asText(), link.body);
    }

    /**
     * Starts defaults_fill with personId set. Returns the query string naming the process and its
     * current user task.
     */
    private static String task(Long personId) {
        Long pid = bean(ProcessService.class).startProcess("defaults_fill",
                List.of(new BpmnVariableForSave("personId", personId)));
        return "?processInstanceId=" + pid + "&taskInstanceId=" + bean(TaskService.class).getCurrentUserTask(pid).taskId;
    }

    private static String defaults(String guid, String query, String... guids) throws Exception {
        return fields(host.rpc(guid, "DefaultValueLoaderRpcServiceV2", "loadFieldDefaultValues", query, List.of(guids)), guids);
    }

    private static String onEvent(String guid, Object key, String... guids) throws Exception {
        return fields(host.rpc(guid, "ContainerLoaderRpcService", "loadData", "", new Object[] {key}, List.of(guids)), guids);
    }

    /** The answered fields in the order of the guids asked for; no other field is answered. */
    private static String fields(TestHost.Response response, String... guids) throws Exception {
        assertEquals(200, response.status, response.body);
        Map<String, JsonNode> values = new HashMap<>();
        response.json().forEach(field -> values.put(field.get("componentGuid").asText(), field.get("value")));
        Map<String, JsonNode> inOrder = new LinkedHashMap<>();
        for (String guid : guids) {
            if (values.containsKey(guid)) {
                // Removed so that only fields not asked for stay in values.
                inOrder.put(guid, values.remove(guid));
            }
        }
        // Anything left was answered without being asked for.
        assertEquals(Map.of(), values);
        return inOrder.toString();
    }

    /**
     * Reads the id of the person with this code. The code goes into the SQL text as it is, so it
     * must hold no quote.
     */
    private static long id(String code) throws Exception {
        try (Connection c = DriverManager.getConnection(TestHost.URL, TestHost.USER, TestHost.PASSWORD);
             ResultSet rs = c.createStatement().executeQuery("select id from defaults_person where code = '" + code + "'")) {
            rs.next();
            return rs.getLong(1);
        }
    }

    /**
     * A bean from the host's application context.
     */
    private static <T> T bean(Class<T> type) {
        return host.host.getContext().getBean(type);
    }
}
