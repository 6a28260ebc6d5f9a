/*
 * Runs the grid jobs against a fixed set of five tasks and three projects, calling GridRpcService
 * for pages of grid.json through one shared TestHost. Each job passes positional arguments, mostly
 * an offset or column list, a limit or export format, a filter list and a sort list, and reads the
 * JSON grid rows back. Filters and sorts are built as maps in the JSON shape the service reads,
 * and the helper column() turns one column of the reply into strings. Expected values are worked
 * out from the rows inserted in start(). The tests only read, except the POI temp-file test, which
 * swaps the temp-file strategy and puts it back.
 */
package jobs.grid;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.fasterxml.jackson.databind.JsonNode;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.util.DefaultTempFileCreationStrategy;
import org.apache.poi.util.TempFile;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import support.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The grid jobs G1-G5 through GridRpcService on the page src/test/resources/pages/grid.json: tasks
 * (grid_task) joined to their projects (grid_project).
 */
class GridJobsTest {

    /**
     * Passed where a job takes no filters or no sorts.
     */
    private static final List<Object> NONE = List.of();
    private static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        // Task ids run 1 to 5 in insert order: Design 5h 10.25, Build 8h 20.5 and Test 3h 7.125 of
        // project 1 or 2, Deploy 2h 4 of project 2, and Docs 1h 1 with no project. Only Design
        // gets a due date.
        TestHost.sql("drop table if exists grid_task", "drop table if exists grid_project",
                "create table grid_project (id serial primary key, name text)",
                "create table grid_task (id serial primary key, title text, hours int, cost numeric(10, 3),"
                        + " project_id int references grid_project, due date)",
                "insert into grid_project (name) values ('Alpha'), ('Beta'), ('Gamma')",
                "insert into grid_task (title, hours, cost, project_id) values ('Design', 5, 10.25, 1),"
                        + " ('Build', 8, 20.5, 1), ('Test', 3, 7.125, 2), ('Deploy', 2, 4, 2), ('Docs', 1, 1, null)",
                "update grid_task set due = '2024-03-05' where title = 'Design'");
        host = TestHost.start("pages", "src/test/resources/pages/grid.json");
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
    }

    @Test
    void g1PageWithFilterTwoColumnSortPagingAndFormatter() throws Exception {
        // Hours > 1 drops Docs, and sorting by project then hours descending gives Build, Design,
        // Test, Deploy. The first two numbers act as offset 1 and limit 2, which leaves Design and
        // Test.
        JsonNode result = call("grid-main", "loadData", 1, 2, List.of(filter("grid-filter-hours", "GREATER_THAN", 1)),
                List.of(sort("project$name", "ASC"), sort("task$hours", "DESC")));
        assertEquals(List.of("Design", "Test"), column(result, "task$title"));
        assertEquals(List.of("1", "3"), column(result, "row_uid"));
        // The cost formatter keeps one decimal: 10.25 shows as 10.3 and 7.125 as 7.1.
        assertEquals(List.of("10.3", "7.1"), column(result, "task$cost"));
        assertEquals("Design / Alpha", result.at("/rows/0/multi_column_prefix$task#title%project#name").asText());
    }

    @Test
    void g2RowCountWithThePage() throws Exception {
        // Design, Test and Deploy contain an e, so the count is 3, while the page of two holds the
        // first two.
        JsonNode main = call("grid-main", "loadDataWithRowCount", 0, 2,
                List.of(filter("grid-filter-title", "CONTAINS", "e")), NONE);
        assertEquals(List.of("Design", "Test"), column(main, "task$title"));
        assertEquals(3, main.get("totalRowCount").asInt());

        // inner join: the task without a project is not counted
        JsonNode paging = call("grid-paging", "loadData", 0, 1, NONE, List.of(sort("task$title", "ASC")));
        assertEquals(List.of("Build"), column(paging, "task$title"));
        assertEquals(4, paging.get("totalRowCount").asInt());

        // Hours >= 5 keeps Design (5) and Build (8), sorted ascending.
        JsonNode v2 = call("grid-v2", "loadDataWithRowCount", 0, 10,
                List.of(filter("grid-v2-hours", "GREATER_OR_EQUAL", 5)), List.of(sort("task$hours", "ASC")));
        assertEquals(List.of("Design", "Build"), column(v2, "task$title"));
        assertEquals(2, v2.get("totalRowCount").asInt());
    }

    @Test
    void g3Totals() throws Exception {
        // totals cover every filtered row, not the page
        JsonNode main = call("grid-main", "loadData", 0, 1, List.of(filter("grid-filter-project", "EQUAL", "Beta")), NONE);
        assertEquals(1, main.get("rows").size());
        assertEquals(5, main.at("/aggregationValues/task$hours").asInt());
        assertEquals("5.56", main.at("/aggregationValues/task$cost").asText());
        assertEquals(2, main.at("/aggregationValues/multi_column_prefix$task#title%project#name").asInt());

        // grouped on the plain columns, numbered rows
        JsonNode grouped = call("grid-agg", "loadData", null, null, NONE, null);
        assertEquals("[Alpha, Beta, null]", column(grouped, "project$name").toString());
        assertEquals(List.of("13", "5", "1"), column(grouped, "task$hours"));
        assertEquals(List.of("2", "2", "1"), column(grouped, "task$id"));
        assertEquals(List.of("1", "2", "3"), column(grouped, "row_uid"));

        // grouped by the natural key, which is also the row uid and what is counted
        JsonNode natural = call("grid-natural", "loadDataWithRowCount", 0, 10,
                List.of(filter("grid-filter-hours", "GREATER_THAN", 1)), List.of(sort("project$name", "DESC")));
        assertEquals(List.of("Beta", "Alpha"), column(natural, "row_uid"));
        assertEquals(List.of("5", "13"), column(natural, "task$hours"));
        assertEquals(2, natural.get("totalRowCount").asInt());
        assertEquals(18, natural.at("/aggregationValues/task$hours").asInt());
        assertEquals(4, natural.at("/aggregationValues/multi_column_prefix$task#title%project#name").asInt());
    }

    @Test
    void g3GroupedRowsSortByTheirSum() throws Exception {
        // A sort on hours orders groups by their summed hours, in either direction.
        JsonNode natural = call("grid-natural", "loadData", null, null, List.of(filter("grid-filter-hours", "GREATER_THAN", 1)),
                List.of(sort("task$hours", "ASC")));
        assertEquals(List.of("5", "13"), column(natural, "task$hours"));
        JsonNode grouped = call("grid-agg", "loadData", null, null, NONE, List.of(sort("task$hours", "DESC")));
        assertEquals(List.of("13", "5", "1"), column(grouped, "task$hours"));
    }

    @Test
    void g4ExportCsvXlsXlsx() throws Exception {
        List<Object> filters = List.of(filter("grid-filter-hours", "GREATER_THAN", 1));
        // The CSV file name is today's date in dd.MM.yyyy form.
        JsonNode csv = call("grid-main", "exportData", null, "CSV", filters, NONE);
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy")) + ".csv",
                csv.get("fileName").asText());
        List<CSVRecord> records = CSVFormat.DEFAULT.parse(new StringReader(new String(
                Base64.getDecoder().decode(csv.get("fileContent").asText())))).getRecords();
        // The first column is blank on the header and data rows and holds Total on the totals row;
        // record 2 is the second task, Build.
        assertEquals(List.of("", "Title", "Project", "Hours", "Cost", "Task"), records.get(0).toList());
        assertEquals(List.of("", "Build", "Alpha", "8", "21.0", "Build / Alpha"), records.get(2).toList());
        // Over the four tasks with hours > 1, hours total 18, cost averages 41.875 / 4 = 10.46875,
        // shown as 10.47, and the tasks column counts 4.
        assertEquals(List.of("Total", "", "", "18", "10.47", "4"), records.get(5).toList());

        for (String format : List.of("XLS", "XLSX")) {
            JsonNode file = call("grid-main", "exportData", null, format, filters, NONE);
            assertEquals("." + format.toLowerCase(), file.get("fileExtension").asText());
            try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(
                    Base64.getDecoder().decode(file.get("fileContent").asText())))) {
                Sheet sheet = workbook.getSheetAt(0);
                assertEquals("Title", sheet.getRow(0).getCell(1).getStringCellValue());
                assertEquals("Design", sheet.getRow(1).getCell(1).getStringCellValue());
                assertEquals(5.0, sheet.getRow(1).getCell(3).getNumericCellValue());
                assertEquals("Total", sheet.getRow(5).getCell(0).getStringCellValue());
                assertEquals(18.0, sheet.getRow(5).getCell(3).getNumericCellValue());
            }
        }

        // the v2 grid writes the requested columns in the requested order
        JsonNode v2 = call("grid-v2", "exportData", List.of("grid-v2-hours", "grid-v2-title"), "CSV",
                List.of(filter("grid-filter-title", "EQUAL", "Test")), NONE);
        // Only the requested columns are written, header and rows separated by CRLF.
        assertEquals("Hours,Title\r\n3,Test\r\n", new String(Base64.getDecoder().decode(v2.get("fileContent").asText())));
    }

    @Test
    void g4SpreadsheetDatesCarryADateFormat() throws Exception {
        for (String format : List.of("XLS", "XLSX")) {
            JsonNode file = call("grid-dates", "exportData", null, format, List.of(filter("grid-filter-title", "EQUAL", "Design")), NONE);
            try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(
                    Base64.getDecoder().decode(file.get("fileContent").asText())))) {
                Sheet sheet = workbook.getSheetAt(0);
                // the row's date and the totals row's latest date
                for (int row : new int[]{1, 2}) {
                    assertTrue(DateUtil.isCellDateFormatted(sheet.getRow(row).getCell(2)), format + " row " + row);
                    assertEquals(LocalDate.of(2024, 3, 5).atStartOfDay(), sheet.getRow(row).getCell(2).getLocalDateTimeCellValue());
                }
            }
        }
    }

    @Test
    void g4XlsxExportLeavesNoTempFiles() throws Exception {
        // POI is pointed at a fresh directory under target, so any temp file the XLSX export
        // leaves would show there.
        Path dir = Files.createTempDirectory(Path.of("target"), "poi");
        TempFile.setTempFileCreationStrategy(new DefaultTempFileCreationStrategy(dir.toFile()));
        try {
            call("grid-main", "exportData", null, "XLSX", NONE, NONE);
            try (Stream<Path> files = Files.list(dir)) {
                assertEquals(List.of(), files.toList());
            }
        } finally {
            // The default strategy is restored even on failure, so later exports are unaffected.
            TempFile.setTempFileCreationStrategy(new DefaultTempFileCreationStrategy());
        }
    }

    @Test
    void g5FilteredByOwnKeyAndDependentGrid() throws Exception {
        // Ids 1, 3 and 4 are Design, Test and Deploy; a title starting with t, in any case, leaves
        // only Test.
        JsonNode byKey = call("grid-by-pk", "loadData", null, null, List.of(filter("grid-by-pk", "IN", List.of(1, 3, 4)),
                filter("grid-filter-title", "START_WITH", "t")), NONE);
        assertEquals(List.of("Test"), column(byKey, "task$title"));

        // Filtering the dependent grid by project 2 returns that project's two tasks.
        JsonNode dependent = call("grid-dependent", "loadData", null, null, List.of(filter("grid-dependent", "EQUAL", "2")), NONE);
        assertEquals(List.of("Deploy", "Test"), column(dependent, "task$title"));
    }

    @Test
    void rowUidAndTableErrorsAnswerTheBundleText() throws Exception {
        // The page's row uid repeats a value, and the service answers 400 with the bundle text
        // naming the repeated value.
        TestHost.Response duplicate = host.rpc("grid-dup", "GridRpcService", "loadData", "", null, null, NONE, NONE);
        assertEquals(400, duplicate.status);
        assertTrue(duplicate.json().get("message").asText()
                .matches("The grid has several rows with the same primary key \\(row_uid\\): [12]"), duplicate.body);

        // the task without a project groups under a null natural key
        TestHost.Response missing = host.rpc("grid-natural", "GridRpcService", "loadData", "", null, null, NONE, NONE);
        assertEquals(400, missing.status);
        assertEquals("The grid has rows without a primary key (row_uid)", missing.json().get("message").asText());

        // A sort on an entity prefix with no table gives the bundle text rather than a server
        // error.
        TestHost.Response unknown = host.rpc("grid-main", "GridRpcService", "loadData", "", 0, 5, NONE,
                List.of(sort("nosuch$name", "ASC")));
        assertEquals(400, unknown.status);
        assertEquals("No table is bound to the entity nosuch", unknown.json().get("message").asText());
    }

    /**
     * Text operations match regardless of case: CONTAINS D includes Build. NOT_EQUAL drops the
     * null project as well as Alpha. EQUAL with a list matches any of its values. Groups nest with
     * AND and OR.
     */
    static Stream<Arguments> filters() {
        return Stream.of(
                Arguments.of(filter("grid-filter-title", "CONTAINS", "D"), "[Design, Build, Deploy, Docs]"),
                Arguments.of(filter("grid-filter-title", "NOT_CONTAINS", "E"), "[Build, Docs]"),
                Arguments.of(filter("grid-filter-title", "START_WITH", "d"), "[Design, Deploy, Docs]"),
                Arguments.of(filter("grid-filter-title", "ENDS_WITH", "ST"), "[Test]"),
                Arguments.of(filter("grid-filter-title", "EQUAL_IGNORE_CASE", "build"), "[Build]"),
                Arguments.of(filter("grid-filter-hours", "LESS_OR_EQUAL", 2), "[Deploy, Docs]"),
                Arguments.of(filter("grid-v2-hours", "IN", List.of(3, 8)), "[Build, Test]"),
                Arguments.of(filter("grid-v2-hours", "NOT_IN", List.of(3, 8)), "[Design, Deploy, Docs]"),
                Arguments.of(filter("grid-v2-hours", "EQUAL", List.of(2, 5)), "[Design, Deploy]"),
                Arguments.of(filter("grid-filter-project", "IS_NULL", ""), "[Docs]"),
                Arguments.of(filter("grid-filter-project", "NOT_EQUAL", "Alpha"), "[Test, Deploy]"),
                Arguments.of(group("OR", filter("grid-filter-hours", "GREATER_OR_EQUAL", 8),
                        filter("grid-filter-title", "EQUAL", "Test")), "[Build, Test]"),
                Arguments.of(group("AND", filter("grid-filter-project", "IS_NOT_NULL", ""),
                        group("OR", filter("grid-filter-hours", "LESS_THAN", 3),
                                filter("grid-filter-title", "CONTAINS", "sign"))), "[Design, Deploy]"));
    }

    @ParameterizedTest
    @MethodSource("filters")
    void filterOperationsAndGroups(Object filter, String titles) throws Exception {
        // Each case loads the main grid unpaged and compares the titles in reply order.
        assertEquals(titles, column(call("grid-main", "loadData", null, null, List.of(filter), NONE), "task$title").toString());
    }

    private static JsonNode call(String guid, String method, Object... args) throws Exception {
        // The empty context string means no process or task.
        TestHost.Response response = host.rpc(guid, "GridRpcService", method, "", args);
        // The reply body is the failure message, so a server error shows its text.
        assertEquals(200, response.status, response.body);
        return response.json();
    }

    private static List<String> column(JsonNode gridRows, String name) {
        List<String> values = new ArrayList<>();
        // A JSON null stays null, and every other value, numbers included, is compared as text.
        gridRows.get("rows").forEach(row -> values.add(row.get(name).isNull() ? null : row.get(name).asText()));
        return values;
    }

    private static Map<String, Object> filter(String componentGuid, String operation, Object value) {
        // One filter is a component guid with a single operation and value model.
        return Map.of("componentGuid", componentGuid, "filterModels", List.of(Map.of("operation", operation, "value", value)));
    }

    private static Map<String, Object> group(String operator, Object... filters) {
        // A LinkedHashMap keeps operator before filters.
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("operator", operator);
        group.put("filters", List.of(filters));
        return group;
    }

    private static Map<String, Object> sort(String column, String order) {
        return Map.of("column", column, "sortOrder", order);
    }
}
