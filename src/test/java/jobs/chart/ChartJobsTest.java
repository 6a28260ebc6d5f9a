/*
 * Runs the chart page's RPC services end to end against seeded tables and checks the JSON each one
 * returns. start seeds every table through TestHost.sql and then starts one shared host on the
 * chart page with user.login set to alice; stop closes it after all tests. Each test sends its
 * request through call, which also asserts status 200. Helpers such as series, dataset, sorted and
 * describe flatten a response into a string or map that is compared with expected text. local and
 * utc turn a wall-clock time into the client's epoch milliseconds and into the UTC text the
 * calendar returns, so expected values follow the JVM zone.
 */
package jobs.chart;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The chart jobs C1-C6 on the page src/test/resources/pages/chart.json: sales (chart_sale),
 * tasks with their dependency links (chart_task, chart_task_link), events (chart_event) and calendars
 * with their dates (chart_calendar, chart_calendar_date).
 */
class ChartJobsTest {

    /**
     * Empty list for RPC parameters that take a list, such as filters, when the test needs none.
     */
    private static final List<Object> NONE = List.of();
    /**
     * One host shared by every test, so the seeded rows are shared too; c4 adds calendars, but no
     * other test reads chart_calendar.
     */
    private static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        // Drops go child before parent (chart_task_link before chart_task, chart_calendar_date
        // before chart_calendar) so the references never block a drop. The sale rows set the
        // expected sums: North 10+30=40, South 20+5+50=75, East 40. Calendar 1 has two rows on
        // 2024-01-01, which lets c4 show one date per day. The plan schema copies the task tables
        // with "like" for the other-schema Gantt test.
        TestHost.sql("drop table if exists chart_sale", "drop table if exists chart_task_link",
                "drop table if exists chart_task", "drop table if exists chart_event",
                "drop table if exists chart_calendar_date", "drop table if exists chart_calendar",
                "create table chart_sale (id bigserial primary key, region text, product text, amount numeric(10, 2), qty int)",
                "insert into chart_sale (region, product, amount, qty) values ('North', 'Apples', 10, 1),"
                        + " ('North', 'Pears', 30, 3), ('South', 'Apples', 20, 2), ('South', 'Plums', 5, 4),"
                        + " ('South', 'Apples', 50, 1), ('East', 'Pears', 40, 2)",
                "create table chart_task (id bigint primary key, name text, parent_id bigint, created date, due date,"
                        + " status text, owner text)",
                "create table chart_task_link (id serial primary key, task_id bigint references chart_task,"
                        + " depends_on_id bigint references chart_task)",
                "insert into chart_task values (1, 'Release', null, '2024-03-01', '2024-03-31', 'OPEN', 'ann'),"
                        + " (2, 'Design', 1, '2024-03-01', '2024-03-10', 'DONE', 'bob'),"
                        + " (3, 'Build', 1, '2024-03-11', '2024-03-25', 'OPEN', 'cid'),"
                        + " (4, 'Wire up', 3, '2024-03-12', '2024-03-20', 'OPEN', 'dan'),"
                        + " (5, 'Other', null, '2024-04-01', '2024-04-02', 'OPEN', 'eve')",
                "insert into chart_task_link (task_id, depends_on_id) values (3, 2), (4, 2), (4, 5)",
                "create table chart_event (id serial primary key, login text, title text, room text,"
                        + " starts timestamp, ends timestamp)",
                "insert into chart_event (login, title, room, starts, ends) values"
                        + " ('alice', 'Kickoff', 'A1', '2024-03-05 10:00', '2024-03-05 11:00'),"
                        + " ('alice', 'Offsite', null, '2024-02-28 09:00', '2024-03-02 18:00'),"
                        + " ('alice', 'Review', 'B2', '2024-04-02 10:00', '2024-04-02 11:00'),"
                        + " ('bob', 'Standup', 'A1', '2024-03-05 09:00', '2024-03-05 09:15'),"
                        + " ('alice', 'Sprint', null, '2024-02-20 09:00', '2024-04-10 18:00'),"
                        + " ('alice', 'Closing', 'C3', '2024-03-31 23:59', '2024-04-01 01:00'),"
                        + " ('carol', 'Open end', 'D4', '2024-03-10 10:00', null)",
                "create table chart_calendar (id bigserial primary key, name text)",
                "create table chart_calendar_date (id bigserial primary key, calendar_id bigint references chart_calendar,"
                        + " event_date timestamp, d text, m text, y text)",
                "insert into chart_calendar (name) values ('Holidays')",
                "insert into chart_calendar_date (calendar_id, event_date) values (1, '2024-05-09 00:00'),"
                        + " (1, '2024-01-01 00:00'), (1, '2024-01-01 12:00')",
                "create schema if not exists plan", "drop table if exists plan.gantt_link", "drop table if exists plan.gantt_task",
                "create table plan.gantt_task (like chart_task)", "create table plan.gantt_link (like chart_task_link)",
                "insert into plan.gantt_task values (1, 'Plan', null, '2024-05-01', '2024-05-31', 'OPEN', 'ann'),"
                        + " (2, 'Step', 1, '2024-05-02', '2024-05-03', 'OPEN', 'bob')",
                "insert into plan.gantt_link (id, task_id, depends_on_id) values (1, 2, 1)");
        // The host starts only after seeding, and user.login is fixed to alice for every request.
        host = TestHost.start("pages", "src/test/resources/pages/chart.json", "user.login", "alice");
    }

    @AfterAll
    static void stop() throws Exception {
        // Runs once after every test has finished.
        host.close();
    }

    @Test
    void c1ChartGroupedAggregatesAndPlainRows() throws Exception {
        // Total is the amount summed per region and Sales the row count per region (North 2, South
        // 3, East 1), one colour per label.
        JsonNode chart = call("chart-v1", "ChartRpcService", "getChartData", null, null, NONE, NONE);
        assertEquals("{East=40.0, North=40.0, South=75.0}", series(chart, "Total").toString());
        assertEquals("{East=1, North=2, South=3}", series(chart, "Sales").toString());
        assertEquals(3, chart.at("/dataSets/0/backgroundColors").size());

        // plain rows of one page under a filter, newest key first
        JsonNode plain = call("chart-v1-plain", "ChartRpcService", "getChartData", 0, 2,
                List.of(filter("chart-filter-region", "EQUAL", "South")), NONE);
        // South rows are ids 3, 4 and 5. Newest key first with page 0 of size 2 gives ids 5 and 4,
        // so Apples 50 and then Plums 5.
        assertEquals("[\"Apples\",\"Plums\"]", plain.get("labels").toString());
        assertEquals("[50.0,5.0]", plain.at("/dataSets/0/data").toString());
    }

    @Test
    void c2ChartV2MultiAndSingleDatasets() throws Exception {
        // Each dataset carries its own x and y points, so the chart has no shared top-level
        // labels.
        JsonNode bar = call("chart-v2-bar", "ChartV2RpcService", "getChartData", null, null, NONE);
        assertEquals("bar", bar.get("type").asText());
        JsonNode sets = bar.at("/data/datasets");
        assertEquals(3, sets.size());
        // two functions on one column give their own numbers
        assertEquals("Sum bar [East:40.0, North:40.0, South:75.0]", dataset(sets.get(0)));
        // Average per region, from the seeded rows: East 40/1=40, North 40/2=20, South 75/3=25.
        assertEquals("Average line [East:40.0, North:20.0, South:25.0]", dataset(sets.get(1)));
        // The first dataset keeps its configured colour and stack group, and the second a line
        // tension.
        assertEquals("#00ff00 s1", sets.get(0).get("backgroundColor").asText() + " " + sets.get(0).get("stack").asText());
        assertEquals("0.4", sets.get(1).get("tension").asText());
        assertTrue(sets.get(1).get("stack") == null && bar.get("data").get("labels") == null, bar.toString());
        // Qty is not aggregated: one point per sale row in insert order, keyed by product.
        assertEquals("Qty horizontalBar [Apples:1, Pears:3, Apples:2, Plums:4, Apples:1, Pears:2]", dataset(sets.get(2)));

        // A single-dataset pie groups by product and sums qty: Apples 1+2+1=4, Pears 3+2=5, Plums
        // 4.
        JsonNode pie = call("chart-v2-pie", "ChartV2RpcService", "getChartData", null, null, NONE);
        assertEquals("pie", pie.get("type").asText());
        assertEquals("[\"Apples\",\"Pears\",\"Plums\"]", pie.at("/data/labels").toString());
        assertEquals("Qty [4,5,4]", pie.at("/data/datasets/0/label").asText() + " " + pie.at("/data/datasets/0/data"));
        JsonNode colors = pie.at("/data/datasets/0/backgroundColor");
        // One colour per label, starting from the configured first colour.
        assertEquals(3, colors.size());
        assertEquals("#111111", colors.get(0).asText());

        // The South filter narrows the rows before paging.
        JsonNode doughnut = call("chart-v2-doughnut", "ChartV2RpcService", "getChartData", 1, 2,
                List.of(filter("chart-filter-region", "EQUAL", "South")));
        assertEquals("doughnut", doughnut.get("type").asText());
        assertEquals("[\"Apples\",\"Plums\"]", doughnut.at("/data/labels").toString());
        assertEquals("[20.0,5.0]", doughnut.at("/data/datasets/0/data").toString());
        // All four configured colours come back even though only two labels are shown.
        assertEquals("[\"#111111\",\"#222222\",\"#333333\",\"#444444\"]", doughnut.at("/data/datasets/0/backgroundColor").toString());
    }

    @Test
    void c3GanttTasksWithTheirAncestorsAndDependencies() throws Exception {
        // With no filter, all five tasks are returned.
        JsonNode all = call("chart-gantt", "GanttChartRpcService", "loadModels", NONE);
        assertEquals(5, all.size());
        Map<Long, JsonNode> byId = new TreeMap<>();
        all.forEach(task -> byId.put(task.get("id").asLong(), task));
        JsonNode release = byId.get(1L);
        // childTaskIds come from rows whose parent_id points at the task (2 and 3 for Release),
        // and a root's parentId is null.
        assertEquals("Release OPEN null [2, 3]", release.get("name").asText() + " " + release.get("status").asText()
                + " " + release.get("parentId") + " " + sorted(release.get("childTaskIds")));
        // Dependencies come from chart_task_link: task 4 has rows (4, 2) and (4, 5).
        assertEquals("[2, 5]", sorted(byId.get(4L).get("dependOnTaskIds")));
        // Dates are sent as epoch milliseconds of local midnight, so the expected values are
        // computed with local.
        assertEquals(local("2024-03-12T00:00") + " " + local("2024-03-20T00:00"),
                byId.get(4L).get("createDate").asLong() + " " + byId.get(4L).get("dueDate").asLong());
        // Columns that are not mapped to a task field travel in data, keyed by entity alias and
        // column name.
        assertEquals("{\"task$owner\":\"dan\"}", byId.get(4L).get("data").toString());
        // A task with no children or no dependencies gets JSON null, not an empty array.
        assertTrue(byId.get(5L).get("childTaskIds").isNull() && byId.get(2L).get("dependOnTaskIds").isNull());

        // the matching task comes with its ancestors, which list only the loaded children
        JsonNode wire = call("chart-gantt", "GanttChartRpcService", "loadModels",
                List.of(filter("chart-filter-task", "EQUAL", "Wire up")));
        // Wire up (4) brings its parent Build (3) and grandparent Release (1); Release lists only
        // child 3, not Design. Neither the null parentId nor the childTaskIds of task 4 can break
        // the string: asText gives "null", and sorted gives "[]".
        Map<Long, String> tree = new TreeMap<>();
        wire.forEach(task -> tree.put(task.get("id").asLong(), task.get("parentId").asText() + "<" + sorted(task.get("childTaskIds"))));
        assertEquals("{1=null<[3], 3=1<[4], 4=3<[]}", tree.toString());
    }

    @Test
    void c3GanttInAnotherSchema() throws Exception {
        // Same service on a page bound to plan.gantt_task and plan.gantt_link.
        JsonNode tasks = call("chart-gantt-plan", "GanttChartRpcService", "loadModels", NONE);
        Map<Long, String> tree = new TreeMap<>();
        tasks.forEach(task -> tree.put(task.get("id").asLong(), task.get("name").asText() + "<" + sorted(task.get("childTaskIds"))));
        assertEquals("{1=Plan<[2], 2=Step<[]}", tree.toString());
    }

    /**
     * Calendar 1's rows on 2024-01-01 at 00:00 and 12:00 collapse into one day, and the dates come
     * back in date order. The form save returns the new calendar's id, and the dates are posted as
     * dd.MM.yyyy text.
     */
    @Test
    void c4CalendarDatesLoadAndSaveWithTheForm() throws Exception {
        // one date per day, in date order
        assertEquals("[\"01.01.2024\",\"09.05.2024\"]", call("chart-cal-dates", "CalendarRpcService", "loadEventDates", 1).toString());

        // a new calendar saved with its dates
        long id = call("chart-cal-form", "FormRpcService", "saveFormData", null, List.of(
                Map.of("componentGuid", "chart-cal-name", "value", "Trips"),
                Map.of("componentGuid", "chart-cal-dates", "value", List.of("05.03.2024", "01.02.2024")))).asLong();
        // Dates sent as 05.03 and then 01.02 come back sorted.
        assertEquals("[\"01.02.2024\",\"05.03.2024\"]", call("chart-cal-dates", "CalendarRpcService", "loadEventDates", id).toString());

        // saving again removes the dates left out and adds the new ones, with day, month and year
        call("chart-cal-form", "FormRpcService", "saveFormData", String.valueOf(id), List.of(
                Map.of("componentGuid", "chart-cal-name", "value", "Trips"),
                Map.of("componentGuid", "chart-cal-dates", "value", List.of("05.03.2024", "17.11.2025"))));
        // Saving the existing id drops 01.02.2024, keeps 05.03.2024 and adds 17.11.2025, while
        // calendar 1 is untouched.
        assertEquals("[\"05.03.2024\",\"17.11.2025\"]", call("chart-cal-dates", "CalendarRpcService", "loadEventDates", id).toString());
        assertEquals("[\"01.01.2024\",\"09.05.2024\"]", call("chart-cal-dates", "CalendarRpcService", "loadEventDates", 1).toString());
        // d, m and y are filled from each saved date, read back in event_date order.
        assertEquals("[05-03-2024, 17-11-2025]", column("select d || '-' || m || '-' || y from chart_calendar_date"
                + " where calendar_id = " + id + " order by event_date").toString());
    }

    /**
     * Range is 2024-03-01 00:00 to 2024-03-31 23:59 local. Closing starts at the last minute,
     * Offsite ends inside, Sprint spans the whole range and Kickoff lies inside. Review (April)
     * and bob's Standup are excluded. Meetings come first and then start entries, each by id from
     * high to low; the start entries belong to the two events whose start falls in the range.
     */
    @Test
    void c5EventCalendarEventsOfUserInRange() throws Exception {
        JsonNode events = call("chart-events", "EventCalendarRpcService", "loadEvents", "alice",
                local("2024-03-01T00:00"), local("2024-03-31T23:59"));
        // each event by its id: the start or the end lies in the range, or the event spans it, for the given user only
        assertEquals(List.of("meeting 6 Closing,C3 " + utc("2024-03-31T23:59") + " " + utc("2024-04-01T01:00"),
                "meeting 5 Sprint,null " + utc("2024-02-20T09:00") + " " + utc("2024-04-10T18:00"),
                "meeting 2 Offsite,null " + utc("2024-02-28T09:00") + " " + utc("2024-03-02T18:00"),
                "meeting 1 Kickoff,A1 " + utc("2024-03-05T10:00") + " " + utc("2024-03-05T11:00"),
                "start 6 Closing " + utc("2024-03-31T23:59") + " null", "start 1 Kickoff " + utc("2024-03-05T10:00") + " null"), describe(events));
    }

    /**
     * Event 7 has a null end, so its meeting and its start entry both carry "null" as endDate.
     */
    @Test
    void c5EventWithoutEndComesWithItsStart() throws Exception {
        JsonNode events = call("chart-events", "EventCalendarRpcService", "loadEvents", "carol",
                local("2024-03-01T00:00"), local("2024-03-31T23:59"));
        assertEquals(List.of("meeting 7 Open end,D4 " + utc("2024-03-10T10:00") + " null",
                "start 7 Open end " + utc("2024-03-10T10:00") + " null"), describe(events));
    }

    /**
     * Sum 155.00 is 10+30+20+5+50+40, keeping the two decimal places of numeric(10, 2); count 6 is
     * the six sale rows.
     */
    @Test
    void c6MenuMetricPerItem() throws Exception {
        // items with a metric, in menu order: count, sum, custom SQL with the user's name, none set, and custom SQL
        // with an aggregation function left set
        JsonNode metrics = call("chart-menu", "MenuRpcService", "loadMetrics");
        List<String> values = new ArrayList<>();
        metrics.forEach(m -> values.add(m.get("menuItemId").asText() + "=" + m.get("value").asText()));
        assertEquals(List.of("chart-menu-count=6", "chart-menu-sum=155.00", "chart-menu-sql=5", "chart-menu-zero=0",
                "chart-menu-sql-agg=7"), values);
    }

    @Test
    void c6MenuMetricOfNoValueIsZero() throws Exception {
        // An item whose metric has no value reports "0".
        assertEquals("0", call("chart-menu-empty", "MenuRpcService", "loadMetrics").at("/0/value").asText());
    }

    /**
     * Offsite ends exactly at the range start (18:00) and Kickoff starts exactly at its end
     * (10:00), and both are kept. Only "meeting" is requested, so Kickoff gets no start entry
     * here.
     */
    @Test
    void eventRangeRulesAndSelectedTypes() throws Exception {
        // both ends of the range are inclusive; an event that spans the whole range without
        // starting or ending in it is shown too
        JsonNode events = call("chart-events", "EventCalendarRpcService", "loadSelectedTypesEvents", "alice",
                local("2024-03-02T18:00"), local("2024-03-05T10:00"), List.of("meeting"));
        assertEquals(List.of("meeting 5 Sprint,null " + utc("2024-02-20T09:00") + " " + utc("2024-04-10T18:00"),
                "meeting 2 Offsite,null " + utc("2024-02-28T09:00") + " " + utc("2024-03-02T18:00"),
                "meeting 1 Kickoff,A1 " + utc("2024-03-05T10:00") + " " + utc("2024-03-05T11:00")), describe(events));

        // A range of one instant still matches a start at that instant, and the unknown type adds
        // nothing without failing the call.
        JsonNode starts = call("chart-events", "EventCalendarRpcService", "loadSelectedTypesEvents", "bob",
                local("2024-03-05T09:00"), local("2024-03-05T09:00"), List.of("start", "unknown"));
        assertEquals(List.of("start 4 Standup " + utc("2024-03-05T09:00") + " null"), describe(starts));
    }

    /**
     * Grouping on region and then product gives East Pears 40, North Apples 10, North Pears 30,
     * South Apples 20+50=70 and South Plums 5, labelled by product.
     */
    @Test
    void groupingRules() throws Exception {
        // rows group on every group-by column; the label is the last one
        JsonNode grouped = call("chart-v2-grouped", "ChartV2RpcService", "getChartData", null, null, NONE);
        assertEquals("Sum line [Pears:40.0, Apples:10.0, Pears:30.0, Apples:70.0, Plums:5.0]",
                dataset(grouped.at("/data/datasets/0")));
        JsonNode south = call("chart-v2-grouped", "ChartV2RpcService", "getChartData", null, null,
                List.of(filter("chart-filter-region", "EQUAL", "South")));
        // Under the South filter only the South groups remain.
        assertEquals("Sum line [Apples:70.0, Plums:5.0]", dataset(south.at("/data/datasets/0")));

        // a label column outside the grouping is refused
        TestHost.Response bad = host.rpc("chart-v2-badlabel", "ChartV2RpcService", "getChartData", "", null, null, NONE);
        assertEquals(500, bad.status);
        assertEquals("Label column sale.region must be in groupColumns array", bad.json().get("message").asText());
    }

    /**
     * Opens a fresh JDBC connection for each query and returns the first column of every row as
     * text, in the query's order.
     */
    private static List<String> column(String sql) throws Exception {
        List<String> values = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection(TestHost.URL, TestHost.USER, TestHost.PASSWORD);
             ResultSet rows = connection.createStatement().executeQuery(sql)) {
            while (rows.next()) {
                values.add(rows.getString(1));
            }
        }
        return values;
    }

    /**
     * Passes an empty string where the editable tests pass a query such as a process instance id,
     * and puts the body in the failure message when the status is not 200.
     */
    private static JsonNode call(String guid, String script, String method, Object... args) throws Exception {
        TestHost.Response response = host.rpc(guid, script, method, "", args);
        assertEquals(200, response.status, response.body);
        return response.json();
    }

    /**
     * Pairs each value with the label at the same index. The TreeMap sorts by label, so the
     * comparison does not depend on response order; a later dataset with the same label overwrites
     * an earlier one.
     */
    private static Map<String, String> series(JsonNode chart, String label) {
        Map<String, String> values = new TreeMap<>();
        chart.get("dataSets").forEach(set -> {
            if (set.get("label").asText().equals(label)) {
                for (int i = 0; i < set.get("data").size(); i++) {
                    values.put(chart.get("labels").get(i).asText(), set.get("data").get(i).asText());
                }
            }
        });
        return values;
    }

    /**
     * Renders a dataset as "label type [x:y, ...]" with points in response order.
     */
    private static String dataset(JsonNode set) {
        List<String> points = new ArrayList<>();
        set.get("data").forEach(p -> points.add(p.get("x").asText() + ":" + p.get("y").asText()));
        return set.get("label").asText() + " " + set.get("type").asText() + " " + points;
    }

    /**
     * A missing field (Java null) and a JSON null both give "[]", because iterating a NullNode
     * yields nothing; ids are sorted in natural order.
     */
    private static String sorted(JsonNode ids) {
        List<Long> list = new ArrayList<>();
        if (ids != null) {
            ids.forEach(id -> list.add(id.asLong()));
        }
        list.sort(null);
        return list.toString();
    }

    /**
     * asText on a JSON null endDate gives "null", which is how an open-ended event or a start
     * entry shows up in the expected lines.
     */
    private static List<String> describe(JsonNode events) {
        List<String> lines = new ArrayList<>();
        events.forEach(e -> {
            List<String> titles = new ArrayList<>();
            e.get("titles").forEach(t -> titles.add(t.asText()));
            lines.add(e.get("eventType").asText() + " " + e.get("id").asText() + " " + String.join(",", titles)
                    + " " + e.get("startDate").asText() + " " + e.get("endDate").asText());
        });
        return lines;
    }

    /** Epoch milliseconds of a wall-clock time in the JVM zone, as the client sends a date. */
    private static long local(String dateTime) {
        // Depends on the JVM zone, which is why tests compute expected millis instead of writing
        // literals.
        return LocalDateTime.parse(dateTime).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The UTC text the calendar gives for a stored wall-clock time. */
    private static String utc(String dateTime) {
        // The Z is a literal. In a UTC+2 zone, "2024-03-05T10:00" becomes
        // "2024-03-05T08:00:00.000Z".
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .format(LocalDateTime.parse(dateTime).atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC));
    }

    /**
     * One filter component with a single operation and value, in the shape the chart services
     * read.
     */
    private static Map<String, Object> filter(String componentGuid, String operation, Object value) {
        return Map.of("componentGuid", componentGuid, "filterModels", List.of(Map.of("operation", operation, "value", value)));
    }
}
