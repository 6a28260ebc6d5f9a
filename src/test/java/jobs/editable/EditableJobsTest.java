/*
 * Runs the editable page's tree grid, editable grid and one-to-many field services end to end,
 * including saving them through the form service. start seeds the tables and starts one host on
 * the page together with a BPMN process file, which the header test uses to start processes. Tests
 * call host.rpc and unwrap results through ok. Builders (fd, line, part, parts, filter, ofOrder,
 * sort) make request payloads, and readers (names, path, lines, cells, parts, headers, row) turn
 * responses or SQL rows into comparable strings. Saving tests create their own orders and read
 * back by the returned id; the tree tests share the seeded node tables, which no test changes.
 */
package jobs.editable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.ProcessService;
import support.TestHost;

/**
 * Issue 8 on the page src/test/resources/pages/editable.json: the tree grid over editable_node (G6),
 * and an order form (editable_order) holding an editable grid of lines (F16, F18) and an editable
 * one-to-many field of parts with products (F17).
 */
class EditableJobsTest {

    /**
     * Empty list for RPC parameters that take filters or sorts when none are wanted.
     */
    private static final List<Object> NONE = List.of();
    /**
     * Shared by all tests; created in start and closed in stop.
     */
    private static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        // One drop statement covers every table, so the references among them need no drop order.
        // editable_node holds two roots, Company (1) and Archive (7), with Sales and Support under
        // Company and three leaves below. In editable_self_node, Head is its own parent and Loose
        // has none. The *_default tables feed the default-value loader: Box 1 and Tape 2 for
        // lines, and product 2 (Nut) with 1.25 for parts.
        TestHost.sql("drop table if exists editable_pick, editable_line, editable_part, editable_order, editable_node, editable_self_node,"
                        + " editable_line_default, editable_part_default, editable_product",
                "create table editable_node (id bigserial primary key, name text, parent_id bigint references editable_node)",
                "insert into editable_node values (1, 'Company', null), (2, 'Sales', 1), (3, 'Support', 1),"
                        + " (4, 'Sales North', 2), (5, 'Export', 2), (6, 'Support Desk', 3), (7, 'Archive', null)",
                "create table editable_self_node (id bigserial primary key, name text, parent_id bigint references editable_self_node)",
                "insert into editable_self_node values (1, 'Head', 1), (2, 'Team', 1), (3, 'Crew', 2), (4, 'Loose', null)",
                "create table editable_order (id bigserial primary key, title text)",
                "create table editable_line (id bigserial primary key, order_id bigint references editable_order, item text, qty int)",
                "create table editable_line_default (id bigserial primary key, item text, qty int)",
                "insert into editable_line_default (item, qty) values ('Box', 1), ('Tape', 2)",
                "create table editable_product (id bigserial primary key, name text)",
                "insert into editable_product (name) values ('Bolt'), ('Nut')",
                "create table editable_part (id bigserial primary key, order_id bigint references editable_order,"
                        + " product_id bigint references editable_product, amount numeric(10, 3))",
                "create table editable_part_default (id bigserial primary key,"
                        + " product_id bigint references editable_product, amount numeric(10, 3))",
                "insert into editable_part_default (product_id, amount) values (2, 1.25)",
                "create table editable_pick (id bigserial primary key, order_id bigint references editable_order,"
                        + " part_id bigint references editable_part)");
        // The process file lets f18 start editable_order processes whose variables feed the grid
        // headers.
        host = TestHost.start("pages", "src/test/resources/pages/editable.json",
                "bpmn.process.file", "src/test/resources/processes/editable.json");
    }

    @AfterAll
    static void stop() throws Exception {
        // Runs once after every test.
        host.close();
    }

    @Test
    void g6TreeLoadsLevelByLevelAndFilteredWithItsParents() throws Exception {
        // The tree is read from the node$name column; roots come in id order, with children nested
        // under innerNodes.
        JsonNode tree = ok(host.rpc("ed-tree", "TreeGridRpcService", "loadData", "", "node$name"));
        assertEquals(List.of("Company", "Archive"), names(tree.get("rows")));
        assertEquals(List.of("Sales", "Support"), names(tree.at("/rows/0/innerNodes")));
        assertEquals(List.of("Sales North", "Export"), names(tree.at("/rows/0/innerNodes/0/innerNodes")));

        // false leaves out the matching row's own children, so Support arrives without Support
        // Desk.
        JsonNode found = ok(host.rpc("ed-tree", "TreeGridRpcService", "loadFilteredData", "", "node$name",
                List.of(filter("EQUAL", "Support")), false));
        assertEquals("Company/Support", path(found));
        assertTrue(found.at("/rows/0/innerNodes/0/innerNodes").isMissingNode());

        // true adds the children of the match.
        JsonNode withChildren = ok(host.rpc("ed-tree", "TreeGridRpcService", "loadFilteredData", "", "node$name",
                List.of(filter("EQUAL", "Support")), true));
        assertEquals("Company/Support/Support Desk", path(withChildren));
    }

    @Test
    void g6FilteredTreeComesInTheGridSort() throws Exception {
        // CONTAINS "o" matches Company, Support, Sales North, Export and Support Desk. Sales is
        // kept as an ancestor. This grid's sort orders siblings by name, so Export comes before
        // Sales North, unlike the id order of loadData.
        JsonNode tree = ok(host.rpc("ed-tree-named", "TreeGridRpcService", "loadFilteredData", "", "node$name",
                List.of(filter("CONTAINS", "o")), false));
        assertEquals(List.of("Sales", "Support"), names(tree.at("/rows/0/innerNodes")));
        assertEquals(List.of("Export", "Sales North"), names(tree.at("/rows/0/innerNodes/0/innerNodes")));
    }

    @Test
    void g6RootsWhoseParentIsThemselvesAndARowWithoutParent() throws Exception {
        // the root is its own parent; the row without a parent is no root and is left out
        assertEquals("Head/Team/Crew", path(ok(host.rpc("ed-self-tree", "TreeGridRpcService", "loadData", "", "node$name"))));
        // Loose also contains "e" yet is still left out of the filtered tree.
        assertEquals("Head/Team/Crew", path(ok(host.rpc("ed-self-tree", "TreeGridRpcService", "loadFilteredData", "", "node$name",
                List.of(filter("CONTAINS", "e")), false))));
    }

    @Test
    void recursiveFilterKeepsAncestorsAndPrunesUnmatchedChildrenOnlyUnderMatchingRows() throws Exception {
        // Only Sales North matches; Company and Sales come along as ancestors, and Export is
        // dropped.
        JsonNode up = ok(host.rpc("ed-tree", "TreeGridRpcService", "loadFilteredData", "", "node$name",
                List.of(filter("CONTAINS", "North")), false));
        assertEquals("Company/Sales/Sales North", path(up));
        assertEquals(1, up.at("/rows/0/innerNodes/0/innerNodes").size());

        // Sales matches and so does a child of it: the unmatched child Export goes, Sales is shown open
        JsonNode sales = ok(host.rpc("ed-tree", "TreeGridRpcService", "loadFilteredData", "", "node$name",
                List.of(filter("CONTAINS", "Sales")), true));
        // Sales North is the only child left under Sales.
        assertEquals(List.of("Sales North"), names(sales.at("/rows/0/innerNodes/0/innerNodes")));
        assertTrue(sales.at("/rows/0/innerNodes/0/showChildren").asBoolean());
        assertEquals(false, sales.at("/rows/0/innerNodes/0/innerNodes/0/showChildren").asBoolean());

        // Support matches but none of its children does: they stay, and Support is shown closed
        JsonNode support = ok(host.rpc("ed-tree", "TreeGridRpcService", "loadFilteredData", "", "node$name",
                List.of(filter("EQUAL", "Support")), true));
        // With true, the unmatched children of Support stay, and Support itself is not expanded.
        assertEquals(false, support.at("/rows/0/innerNodes/0/showChildren").asBoolean());
        assertEquals("Support Desk", support.at("/rows/0/innerNodes/0/innerNodes/0/name").asText());
    }

    @Test
    void f16EditableGridLoadsByTheFormKeyAndSavesItsRowsWithTheForm() throws Exception {
        // The grid sorts by item ascending; column 1 is qty, declared int in the table.
        JsonNode description = ok(host.rpc("ed-lines", "EditableGridRpcService", "gridDescription", ""));
        assertEquals("[{\"guids\":[\"ed-line-item\"],\"sortOrder\":\"ASC\"}]", description.get("sortDescriptions").toString());
        assertEquals("java.lang.Integer", description.at("/columnDescriptions/1/javaType").asText());
        // Default rows are read from editable_line_default.
        JsonNode defaults = ok(host.rpc("ed-defaults", "DefaultValueLoaderRpcServiceV2", "loadFieldDefaultValues", "",
                List.of("ed-lines")));
        assertEquals("Box:1 Tape:2", lines(defaults.at("/0/value/rows")));

        // Every posted line is an INSERT with no row_uid, and the save returns the new order id.
        long id = ok(host.rpc("ed-order", "FormRpcService", "saveFormData", "", null, List.of(fd("ed-title", "Lines"),
                fd("ed-lines", List.of(line("INSERT", null, "Bolt", 3), line("INSERT", null, "Nut", 5)))))).asLong();
        // The ed-lines field's value in the loaded form is the grid's key, the order id.
        long key = 0;
        for (JsonNode field : ok(host.rpc("ed-order", "FormRpcService", "loadDataById", "", String.valueOf(id)))) {
            key = field.get("componentGuid").asText().equals("ed-lines") ? field.get("value").asLong() : key;
        }
        assertEquals(id, key);
        JsonNode rows = ok(host.rpc("ed-lines", "EditableGridRpcService", "loadDataByKeyValue", "", key, NONE, NONE)).get("rows");
        assertEquals("Bolt:3 Nut:5", lines(rows));
        // Page 0 of size 1 returns one row, while totalRowCount still counts both lines of the
        // order.
        JsonNode page = ok(host.rpc("ed-lines", "PagingEditableGridRpcService", "loadDataWithRowCount", "", 0, 1,
                List.of(ofOrder(id)), NONE));
        assertEquals("Nut:5", lines(page.get("rows")));
        assertEquals(2, page.get("totalRowCount").asInt());

        // row_uid carries the database id that UPDATE and DELETE refer to.
        long bolt = rows.at("/0/row_uid").asLong();
        long nut = rows.at("/1/row_uid").asLong();
        ok(host.rpc("ed-order", "FormRpcService", "saveFormData", "", String.valueOf(id), List.of(fd("ed-title", "Lines"),
                fd("ed-lines", List.of(line("UPDATE", bolt, "Bolt", 4), line("DELETE", nut, "Nut", 5), line("INSERT", null, "Washer", 9))))));
        assertEquals("Bolt:4 Washer:9", lines(ok(host.rpc("ed-lines", "EditableGridRpcService", "loadDataByKeyValue", "",
                id, NONE, NONE)).get("rows")));
        // The updated Bolt keeps its id, so an UPDATE changes the row in place rather than
        // replacing it.
        assertEquals(bolt + "", row("select id from editable_line where item = 'Bolt' and order_id = " + id));
    }

    @Test
    void f17OneToManyFieldLoadsFormatsAndSavesItsRowsWithTheForm() throws Exception {
        // Defaults come from editable_part_default: product 2 with its name joined in, and a
        // negative row_uid that marks a row not yet saved.
        JsonNode defaults = ok(host.rpc("ed-defaults", "DefaultValueLoaderRpcServiceV2", "loadFieldDefaultValues", "",
                List.of("ed-parts")));
        Map<String, JsonNode> first = cells(defaults.at("/0/value/rows/0"));
        assertEquals("Nut", first.get("product$name").asText());
        assertEquals(2, first.get("ed-part-product").asInt());
        assertTrue(first.get("row_uid").asDouble() < 0);

        long id = ok(host.rpc("ed-order", "FormRpcService", "saveFormData", "", null, List.of(fd("ed-title", "Parts"),
                fd("ed-parts", parts(part("INSERT", null, 1, 2.5), part("INSERT", null, 2, 4)))))).asLong();
        // Rows are loaded by order id for the nested form ed-part-form.
        JsonNode rows = ok(host.rpc("ed-parts", "EditableOneToManyFieldRpcService", "loadData", "", id, "ed-part-form", NONE)).get("rows");
        assertEquals("Bolt:2.5 Nut:4.0", parts(rows));
        // The mapping links each nested-form field to its part column.
        assertEquals("{\"ed-part-product\":\"part.product_id\",\"ed-part-amount\":\"part.amount\"}",
                ok(host.rpc("ed-parts", "EditableOneToManyFieldRpcService", "loadMapping", "", "ed-part-form"))
                        .get("formToColumnMapping").toString());

        // a row edited in the nested form: its product name comes from the database, its amount is formatted
        JsonNode added = ok(host.rpc("ed-parts", "EditableOneToManyFieldRpcService", "loadGridAdditionalData", "",
                "ed-part-form", List.of(fd("ed-part-product", 2), fd("ed-part-amount", 7))));
        // Product 2 resolves to Nut from the database.
        assertEquals("Nut", cells(added).get("product$name").asText());
        JsonNode formatted = ok(host.rpc("ed-parts", "EditableOneToManyFieldRpcService", "formatRowData", "",
                Map.of("data", List.of(Map.of("columnName", "part$amount", "value", 3.456)))));
        // Formatting part$amount turns 3.456 into "3.5".
        assertEquals("3.5", formatted.at("/data/0/formattedValue").asText());

        // The ids of the saved rows, used to address them in the next save.
        long bolt = cells(rows.get(0)).get("row_uid").asLong();
        long nut = cells(rows.get(1)).get("row_uid").asLong();
        // Bolt's row becomes product 2 with amount 3, so it now reads Nut:3.0. The Nut row is
        // deleted and a new Bolt:1.0 is inserted, giving "Nut:3.0 Bolt:1.0".
        ok(host.rpc("ed-order", "FormRpcService", "saveFormData", "", String.valueOf(id), List.of(fd("ed-title", "Parts"),
                fd("ed-parts", parts(part("UPDATE", bolt, 2, 3), part("DELETE", nut, 2, 4), part("INSERT", null, 1, 1))))));
        assertEquals("Nut:3.0 Bolt:1.0", parts(ok(host.rpc("ed-parts", "EditableOneToManyFieldRpcService", "loadData", "",
                id, "ed-part-form", NONE)).get("rows")));
    }

    @Test
    void f17RowEditedInTheFormGetsTheColumnsOfEachRelatedEntityAlsoThroughABinding() throws Exception {
        // A saved order with one part gives the pick form an order and a part to point at.
        long order = ok(host.rpc("ed-order", "FormRpcService", "saveFormData", "", null, List.of(fd("ed-title", "Picked"),
                fd("ed-parts", parts(part("INSERT", null, 2, 1)))))).asLong();
        // row returns text, so the part id is converted back to a number for the request.
        String part = row("select id from editable_part where order_id = " + order);
        // the order's title is loaded directly, the product's name through the part the row refers to
        Map<String, JsonNode> added = cells(ok(host.rpc("ed-picks", "EditableOneToManyFieldRpcService", "loadGridAdditionalData", "",
                "ed-pick-form", List.of(fd("ed-pick-order", order), fd("ed-pick-part", Long.valueOf(part))))));
        // Values are JSON text nodes, hence the quotes around each name.
        assertEquals("\"Picked\"|\"Nut\"", added.get("ord$title") + "|" + added.get("product$name"));
    }

    @Test
    void f18HeaderAndCellClassComeFromStaticTextOrTheProcessVariable() throws Exception {
        // With no process instance, the qty header and the item cell class are null.
        JsonNode outside = ok(host.rpc("ed-lines", "EditableGridRpcService", "gridDescription", ""));
        assertEquals("Item|null|null|number", headers(outside));

        // Processes are started through the host's Spring context rather than over RPC.
        ProcessService processes = host.host.getContext().getBean(ProcessService.class);
        Long pid = processes.startProcess("editable_order", List.of(new BpmnVariableForSave("qtyHeader", "Quantity"),
                new BpmnVariableForSave("itemClass", "bold")));
        // The instance id goes in the request query; qtyHeader and itemClass fill the header and
        // the cell class.
        assertEquals("Item|bold|Quantity|number", headers(ok(host.rpc("ed-lines", "EditableGridRpcService",
                "gridDescription", "?processInstanceId=" + pid))));
        Long other = processes.startProcess("editable_order", List.of(new BpmnVariableForSave("qtyHeader", "Pieces")));
        // A process without itemClass leaves the cell class null.
        assertEquals("Item|null|Pieces|number", headers(ok(host.rpc("ed-lines", "EditableGridRpcService",
                "gridDescription", "?processInstanceId=" + other))));
    }

    @Test
    void rowStatusDecidesWhatIsWrittenAndAnUnknownStatusFailsTheSave() throws Exception {
        // Two orders, each with one part, so a DELETE aimed at the other order can be checked.
        long id = ok(host.rpc("ed-order", "FormRpcService", "saveFormData", "", null, List.of(fd("ed-title", "Status"),
                fd("ed-lines", List.of(line("INSERT", null, "Pin", 1))),
                fd("ed-parts", parts(part("INSERT", null, 1, 1)))))).asLong();
        long other = ok(host.rpc("ed-order", "FormRpcService", "saveFormData", "", null, List.of(fd("ed-title", "Other"),
                fd("ed-parts", parts(part("INSERT", null, 2, 8)))))).asLong();
        String pin = row("select id from editable_line where order_id = " + id);
        String otherPart = row("select id from editable_part where order_id = " + other);

        // a LOAD line is left as it is; a part without status is ignored; a DELETE of another order's part deletes nothing
        ok(host.rpc("ed-order", "FormRpcService", "saveFormData", "", String.valueOf(id), List.of(fd("ed-title", "Status"),
                fd("ed-lines", List.of(line("LOAD", Long.valueOf(pin), "Pin", 7))),
                fd("ed-parts", Map.of("formId", "ed-part-form", "rows", List.of(List.of(fd("ed-part-amount", 5)),
                        part("DELETE", Long.valueOf(otherPart), 2, 8)))))));
        // Qty stays 1 although the LOAD line sent 7.
        assertEquals("1", row("select qty from editable_line where id = " + pin));
        // Each order still has exactly one part: the status-less row added nothing, and the
        // foreign DELETE removed nothing.
        assertEquals("1|1", row("select count(*), (select count(*) from editable_part where order_id = " + other
                + ") from editable_part where order_id = " + id));

        // a status that is no RowStatus fails the whole save: no line is written and the order keeps its title
        TestHost.Response bad = host.rpc("ed-order", "FormRpcService", "saveFormData", "", String.valueOf(id),
                List.of(fd("ed-title", "Changed"), fd("ed-lines", List.of(line("INSERT", null, "Cap", 2), line("MOVE", null, "Cap", 2)))));
        assertEquals(400, bad.status, bad.body);
        assertEquals("No enum constant model.grid.RowStatus.MOVE", bad.json().get("message").asText());
        assertEquals("0", row("select count(*) from editable_line where item = 'Cap'"));
        assertEquals("Status", row("select title from editable_order where id = " + id));
    }

    @Test
    void clientSortsKeepTheirPriority() throws Exception {
        // Lines Rod 3, Rod 5 and Axe 4, and parts Bolt 3, Bolt 5 and Nut 4, so both sort keys
        // matter.
        long id = ok(host.rpc("ed-order", "FormRpcService", "saveFormData", "", null, List.of(fd("ed-title", "Sorted"),
                fd("ed-lines", List.of(line("INSERT", null, "Rod", 3), line("INSERT", null, "Rod", 5), line("INSERT", null, "Axe", 4))),
                fd("ed-parts", parts(part("INSERT", null, 1, 3), part("INSERT", null, 1, 5), part("INSERT", null, 2, 4)))))).asLong();
        List<Object> itemFirst = List.of(sort("ed-line-item", "ASC"), sort("ed-line-qty", "DESC"));
        List<Object> qtyFirst = List.of(sort("ed-line-qty", "DESC"), sort("ed-line-item", "ASC"));
        // Item first gives Axe 4, Rod 5, Rod 3; qty first gives Rod 5, Axe 4, Rod 3.
        assertEquals("Axe:4 Rod:5 Rod:3", lines(ok(host.rpc("ed-lines", "EditableGridRpcService", "loadDataByKeyValue", "",
                id, NONE, itemFirst)).get("rows")));
        assertEquals("Rod:5 Axe:4 Rod:3", lines(ok(host.rpc("ed-lines", "EditableGridRpcService", "loadDataByKeyValue", "",
                id, NONE, qtyFirst)).get("rows")));
        // The paging grid keeps the same sort priority.
        assertEquals("Rod:5 Axe:4 Rod:3", lines(ok(host.rpc("ed-lines", "PagingEditableGridRpcService", "loadDataWithRowCount",
                "", 0, 3, List.of(ofOrder(id)), qtyFirst)).get("rows")));
        assertEquals("Axe:4 Rod:5 Rod:3", lines(ok(host.rpc("ed-lines", "PagingEditableGridRpcService", "loadDataWithRowCount",
                "", 0, 3, List.of(ofOrder(id)), itemFirst)).get("rows")));

        // Name then amount gives Bolt 5, Bolt 3, Nut 4; amount first gives 5, 4, 3.
        assertEquals("Bolt:5.0 Bolt:3.0 Nut:4.0", parts(ok(host.rpc("ed-parts", "EditableOneToManyFieldRpcService", "loadData", "",
                id, "ed-part-form", List.of(sort("product$name", "ASC"), sort("part$amount", "DESC")))).get("rows")));
        assertEquals("Bolt:5.0 Nut:4.0 Bolt:3.0", parts(ok(host.rpc("ed-parts", "EditableOneToManyFieldRpcService", "loadData", "",
                id, "ed-part-form", List.of(sort("part$amount", "DESC"), sort("product$name", "ASC")))).get("rows")));
    }

    /**
     * Fails with the body as the message unless the status is 200, then parses it.
     */
    private static JsonNode ok(TestHost.Response response) throws Exception {
        assertEquals(200, response.status, response.body);
        return response.json();
    }

    /**
     * Always targets the tree's filter component ed-tree-filter.
     */
    private static Map<String, Object> filter(String operation, Object value) {
        return Map.of("componentGuid", "ed-tree-filter", "filterModels", List.of(Map.of("operation", operation, "value", value)));
    }

    /**
     * Filters the line grids to one order through ed-line-order.
     */
    private static Map<String, Object> ofOrder(long id) {
        return Map.of("componentGuid", "ed-line-order", "filterModels", List.of(Map.of("operation", "EQUAL", "value", id)));
    }

    /**
     * A client sort entry; the order of entries in the list sets priority.
     */
    private static Map<String, Object> sort(String column, String order) {
        return Map.of("column", column, "sortOrder", order);
    }

    /**
     * One form field value, keyed by component guid.
     */
    private static Map<String, Object> fd(String guid, Object value) {
        return Map.of("componentGuid", guid, "value", value);
    }

    /**
     * Copied into a HashMap so row_uid can be added; new rows leave it out entirely.
     */
    private static Map<String, Object> line(String status, Long id, String item, int qty) {
        Map<String, Object> line = new HashMap<>(Map.of("status_uid", status, "ed-line-item", item, "ed-line-qty", qty));
        if (id != null) {
            line.put("row_uid", id);
        }
        return line;
    }

    /**
     * A one-to-many row is a list of field cells; status_uid travels as one more cell.
     */
    private static List<Map<String, Object>> part(String status, Long id, long product, double amount) {
        List<Map<String, Object>> cells = new ArrayList<>(List.of(fd("status_uid", status),
                fd("ed-part-product", product), fd("ed-part-amount", amount)));
        if (id != null) {
            cells.add(fd("row_uid", id));
        }
        return cells;
    }

    /**
     * Wraps rows with the nested form id that the one-to-many save expects.
     */
    @SafeVarargs
    private static Map<String, Object> parts(List<Map<String, Object>>... rows) {
        return Map.of("formId", "ed-part-form", "rows", List.of(rows));
    }

    /**
     * Names of the given rows in response order.
     */
    private static List<String> names(JsonNode rows) {
        List<String> names = new ArrayList<>();
        rows.forEach(row -> names.add(row.get("name").asText()));
        return names;
    }

    /** The names down the first branch of the tree. */
    private static String path(JsonNode tree) {
        // Stops when innerNodes is absent (get returns null) or empty, and asserts that every
        // level holds exactly one row.
        List<String> names = new ArrayList<>();
        for (JsonNode rows = tree.get("rows"); rows != null && rows.size() > 0; rows = rows.get(0).get("innerNodes")) {
            assertEquals(1, rows.size(), rows.toString());
            names.add(rows.get(0).get("name").asText());
        }
        return String.join("/", names);
    }

    /**
     * "item:qty" per row, joined by spaces.
     */
    private static String lines(JsonNode rows) {
        List<String> lines = new ArrayList<>();
        rows.forEach(row -> lines.add(row.get("ed-line-item").asText() + ":" + row.get("ed-line-qty").asText()));
        return String.join(" ", lines);
    }

    /**
     * Cells whose componentGuid is JSON null are keyed by columnName instead, as with
     * product$name.
     */
    private static Map<String, JsonNode> cells(JsonNode row) {
        Map<String, JsonNode> cells = new HashMap<>();
        row.get("data").forEach(cell -> cells.put(cell.path("componentGuid").isNull()
                ? cell.path("columnName").asText() : cell.get("componentGuid").asText(), cell.get("value")));
        return cells;
    }

    /**
     * asDouble prints whole amounts as 4.0.
     */
    private static String parts(JsonNode rows) {
        List<String> parts = new ArrayList<>();
        rows.forEach(row -> parts.add(cells(row).get("product$name").asText() + ":" + cells(row).get("ed-part-amount").asDouble()));
        return String.join(" ", parts);
    }

    /**
     * asText(null) yields null for a JSON null, and String.valueOf then writes "null", e.g.
     * "Item|null|null|number".
     */
    private static String headers(JsonNode description) {
        List<String> values = new ArrayList<>();
        description.get("columnDescriptions").forEach(column -> {
            values.add(column.get("header").asText(null));
            values.add(column.get("cellClass").asText(null));
        });
        return String.join("|", values.stream().map(String::valueOf).toArray(String[]::new));
    }

    /**
     * Reads only the first row and joins every column with "|", e.g. "1|1" for two counts.
     */
    private static String row(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(TestHost.URL, TestHost.USER, TestHost.PASSWORD);
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            rs.next();
            List<String> values = new ArrayList<>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                values.add(rs.getString(i));
            }
            return String.join("|", values);
        }
    }
}
