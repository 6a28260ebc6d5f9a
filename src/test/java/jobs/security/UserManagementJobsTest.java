/*
 * Builds a user-management data set through the page's own form RPCs on an admin host whose
 * authorities come from settings, and stores every new id in static fields shared by all tests. It
 * then starts a second host logged in as ivanov, whose rights come only from the stored group and
 * role. The tests read and edit that data through the two hosts, each of them by way of small
 * helpers. save and load wrap RestFormRpcService, grid wraps GridRpcService, ok checks for status
 * 200 and parses the JSON, and rows, labels and names pull single columns out of the JSON. Test
 * order comes from @Order, and only the deletion test carries a value, so that it can be placed
 * after the rest.
 */
package jobs.security;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ru.cg.webbpm.modules.bpmn.workflow.api.service.ProcessService;

import support.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * User management (U1-U7) and the current user's data in a process step (H3) on the page
 * src/test/resources/pages/security.json. The settings' admin (not in the store, authorities from
 * the settings) builds through the cards: units "Head office" > "Sales" > "Sales North", role
 * "Clerk" bound to USER_MANAGEMENT.USER.LIST, group "Clerks" (access level 2) with that role, user
 * ivanov in Sales and Clerks with a password, and petrov in Head office. A second host runs as ivanov.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UserManagementJobsTest {

    /**
     * NONE stands for an empty filter or sort list in grid calls.
     */
    private static final List<Object> NONE = List.of();
    /**
     * MAPPER turns JSON field values into plain Java values in load.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * The ids below are set once in start and read by every test; u5 deletes the records they
     * name.
     */
    private static TestHost admin;
    private static TestHost ivanov;
    private static String head;
    private static String sales;
    private static String role;
    private static String binding;
    private static String group;
    private static String ivanovId;
    private static String petrovId;
    private static String userList;

    @BeforeAll
    static void start() throws Exception {
        // The list grants GROUP.BOUND_ROLE.BIND but not GROUP.BOUND_ROLE.UNBIND, and
        // u2UnbindingRolesNeedsTheUnbindAuthority depends on that gap.
        admin = TestHost.start("pages", "src/test/resources/pages/security.json", "user.authorities",
                "USER_MANAGEMENT.USER.LIST,USER_MANAGEMENT.USER.READ,USER_MANAGEMENT.USER.WRITE,USER_MANAGEMENT.USER.DELETE,"
                        + "USER_MANAGEMENT.USER.BOUND_GROUPS.LIST,USER_MANAGEMENT.USER.BOUND_GROUPS.BIND,"
                        + "USER_MANAGEMENT.GROUP.LIST,USER_MANAGEMENT.GROUP.READ,USER_MANAGEMENT.GROUP.WRITE,"
                        + "USER_MANAGEMENT.GROUP.DELETE,USER_MANAGEMENT.GROUP.BOUND_ROLE.LIST,USER_MANAGEMENT.GROUP.BOUND_ROLE.BIND,"
                        + "USER_MANAGEMENT.ROLE.LIST,USER_MANAGEMENT.ROLE.READ,USER_MANAGEMENT.ROLE.WRITE,USER_MANAGEMENT.ROLE.DELETE,"
                        + "USER_MANAGEMENT.ORG_UNIT.LIST,USER_MANAGEMENT.ORG_UNIT.READ,USER_MANAGEMENT.ORG_UNIT.WRITE,"
                        + "USER_MANAGEMENT.ORG_UNIT.DELETE,USER_MANAGEMENT.AUTHORITY.LIST,USER_MANAGEMENT.AUTHORITY.BOUND_ROLE.LIST,"
                        + "USER_MANAGEMENT.AUTHORITY.BOUND_ROLE.BIND,USER_MANAGEMENT.AUTHORITY.BOUND_ROLE.UNBIND");
        // Units that have a parent are deleted before the roots, so no remaining row points at a
        // removed parent.
        TestHost.sql("delete from sec_user", "delete from sec_group", "delete from sec_role",
                "delete from sec_org_unit where parent_id is not null", "delete from sec_org_unit");
        // A null id makes saveData create a record, and the new id comes back as a JSON string.
        head = save("sec-unit-form", null, "sec-unit-name", "Head office", "sec-unit-code", "HO");
        sales = save("sec-unit-form", null, "sec-unit-name", "Sales", "sec-unit-code", "SL", "sec-unit-parent", head);
        save("sec-unit-form", null, "sec-unit-name", "Sales North", "sec-unit-code", "SN", "sec-unit-parent", sales);
        role = save("sec-role-form", null, "sec-role-name", "Clerk");
        // The authority tree is read to find the row_uid of USER_MANAGEMENT > USER > LIST, which
        // is the authority bound to the Clerk role next.
        JsonNode tree = ok(admin.rpc("sec-authorities", "TreeGridRpcService", "loadData", "", "name"));
        userList = leaf(tree, "USER_MANAGEMENT", "USER", "LIST").get("row_uid").asText();
        binding = save("sec-binding-form", null, "sec-binding-authority", userList, "sec-binding-role", role);
        // The access level goes as the string "2", and roles go as a list of role ids.
        group = save("sec-group-form", null, "sec-group-name", "Clerks", "sec-group-level", "2",
                "sec-group-roles-field", List.of(role));
        ivanovId = save("sec-user-form", null, "sec-user-username", "ivanov", "sec-user-lastName", "Ivanov",
                "sec-user-firstName", "Ivan", "sec-user-orgUnitId", sales, "sec-user-password", "secret1",
                "sec-user-passwordExpires", "2030-01-01T00:00:00.000Z", "sec-user-groups-field", List.of(group));
        // petrov is saved without a password and without groups.
        petrovId = save("sec-user-form", null, "sec-user-username", "petrov", "sec-user-lastName", "Petrov",
                "sec-user-firstName", "Petr", "sec-user-orgUnitId", head);
        // ivanov's rights come through Clerks and Clerk. Later tests expect him to get the user
        // list and to be refused the group list, the unit card and the unit tree.
        ivanov = TestHost.start("pages", "src/test/resources/pages/security.json", "user.login", "ivanov",
                "bpmn.process.file", "src/test/resources/processes/security.json");
    }

    @AfterAll
    static void stop() throws Exception {
        // The second host is closed before the admin host that created its user.
        ivanov.close();
        admin.close();
    }

    @Test
    void u1UserCardLoadsAndSavesWithCredentials() throws Exception {
        Map<String, Object> card = load("sec-user-form", ivanovId);
        assertEquals("Ivanov Ivan", card.get("sec-user-fullName"));
        assertEquals(sales, card.get("sec-user-orgUnitId"));
        assertEquals(false, card.get("sec-user-locked"));
        assertEquals("2030-01-01T00:00:00.000Z", card.get("sec-user-passwordExpires"));
        // The groups field on the card holds the user's own id.
        assertEquals(ivanovId, card.get("sec-user-groups-field"));

        // an edit with no value for "locked" keeps the stored one
        assertEquals(petrovId, save("sec-user-form", petrovId, "sec-user-lastName", "Petrov", "sec-user-firstName",
                "Pyotr", "sec-user-orgUnitId", head));
        // The full name joins last and first name, here Petrov Pyotr.
        assertEquals("Petrov Pyotr", load("sec-user-form", petrovId).get("sec-user-fullName"));
    }

    @Test
    void u1LocalUserWithoutCredentialsGetsThemWithTheirUsername() throws Exception {
        // This removes any credentials row of petrov, so the save below with a password has to
        // create one.
        TestHost.sql("delete from sec_credentials where user_account_id = (select id from sec_user where username = 'petrov')");
        assertEquals(petrovId, save("sec-user-form", petrovId, "sec-user-lastName", "Petrov", "sec-user-firstName", "Petr",
                "sec-user-orgUnitId", head, "sec-user-password", "secret9"));
        // The new credentials take the user's username, petrov.
        assertEquals("petrov", TestHost.row("select c.username from sec_credentials c join sec_user u on u.id = c.user_account_id"
                + " where u.last_name = 'Petrov'"));
    }

    @Test
    void u2UnitCardNeedsTheReadAuthority() throws Exception {
        // ivanov lacks USER_MANAGEMENT.ORG_UNIT.READ.
        TestHost.Response refused = ivanov.rpc("sec-unit-form", "RestFormRpcService", "loadData", "", sales);
        assertEquals(403, refused.status, refused.body);
    }

    @Test
    void u2GroupWithoutAccessLevelLoads() throws Exception {
        // The group is created without a level and deleted again at the end, so the later group
        // lists still hold only Clerks.
        String open = save("sec-group-form", null, "sec-group-name", "Open");
        Map<String, Object> card = load("sec-group-form", open);
        assertEquals("Open", card.get("sec-group-name"));
        assertEquals(null, card.get("sec-group-level"));
        delete("sec-group-delete", open);
    }

    @Test
    void u2UnbindingRolesNeedsTheUnbindAuthority() throws Exception {
        // the settings' admin may bind roles but not unbind them: the save is refused and undone
        TestHost.Response refused = admin.rpc("sec-group-form", "RestFormRpcService", "saveData", "", group, List.of(
                Map.of("componentGuid", "sec-group-name", "value", "Clerks"),
                Map.of("componentGuid", "sec-group-roles-field", "value", List.of())));
        assertEquals(403, refused.status, refused.body);
        assertTrue(refused.body.contains("USER_MANAGEMENT.GROUP.BOUND_ROLE.UNBIND"), refused.body);
        // After the refusal, Clerks is still bound to Clerk.
        assertEquals(List.of("Clerk"), rows(grid("sec-group-roles", 0, 10, List.of(filter("sec-group-roles", "EQUAL", group))), "role$name"));
    }

    @Test
    void u2GroupRoleAndUnitCards() throws Exception {
        // The unit card holds exactly these three fields, with the parent given as the head unit's
        // id.
        assertEquals(Map.of("sec-unit-name", "Sales", "sec-unit-code", "SL", "sec-unit-parent", head), load("sec-unit-form", sales));
        assertEquals("Clerk", load("sec-role-form", role).get("sec-role-name"));
        Map<String, Object> groupCard = load("sec-group-form", group);
        assertEquals("Clerks", groupCard.get("sec-group-name"));
        assertEquals("2", groupCard.get("sec-group-level"));
        // An authority filter of "none" matches no binding, while userList matches the single
        // binding made in start.
        assertEquals(List.of(), rows(grid("sec-authority-roles", 0, 10, List.of(filter("sec-authority-roles", "EQUAL", "none"))), "role$name"));
        assertEquals(List.of(binding), rows(grid("sec-authority-roles", 0, 10, List.of(filter("sec-authority-roles", "EQUAL", userList))), "row_uid"));
    }

    @Test
    void u3ListsWithFiltersSortAndPaging() throws Exception {
        // Descending by last name puts Petrov before Ivanov.
        assertEquals(List.of("Petrov", "Ivanov"), rows(grid("sec-users", 0, 10, NONE, List.of(sort("user$lastName", "DESC"))), "user$lastName"));
        // Both names contain "ov". Offset 1 with limit 1 takes the second row in descending order,
        // which is Ivanov, whose unit is Sales.
        assertEquals(List.of("Sales"), rows(grid("sec-users", 1, 1, List.of(filter("sec-filter-last-name", "CONTAINS", "ov")),
                List.of(sort("user$lastName", "DESC"))), "orgUnit$name"));
        // Filtering by the head unit returns petrov only, since ivanov's unit is Sales.
        assertEquals(List.of("Petrov"), rows(grid("sec-users", 0, 10, List.of(filter("sec-filter-unit", "EQUAL", head)), NONE), "user$lastName"));
        // two sorts keep the priority they come in
        assertEquals(List.of("Ivanov", "Petrov"), rows(grid("sec-users", 0, 10, NONE,
                List.of(sort("user$lastName", "ASC"), sort("user$firstName", "DESC"))), "user$lastName"));
        // Sorting first by first name descending puts petrov first, whether his first name is Petr
        // or Pyotr after u1, because both sort after Ivan.
        assertEquals(List.of("Petrov", "Ivanov"), rows(grid("sec-users", 0, 10, NONE,
                List.of(sort("user$firstName", "DESC"), sort("user$lastName", "ASC"))), "user$lastName"));
        assertEquals(List.of("Clerks"), rows(grid("sec-groups", 0, 10, List.of(filter("sec-filter-name", "CONTAINS", "Cl")), NONE), "group$name"));
        assertEquals(List.of("Clerk"), rows(grid("sec-roles", 0, 10, NONE, NONE), "role$name"));
        assertEquals(List.of("Clerk"), rows(grid("sec-group-roles", 0, 10, List.of(filter("sec-group-roles", "EQUAL", group))), "role$name"));
        assertEquals(List.of("Clerks"), rows(grid("sec-user-groups", 0, 10, List.of(filter("sec-user-groups", "EQUAL", ivanovId))), "group$name"));
        assertEquals(List.of("Clerks"), rows(grid("sec-role-groups", 0, 10, List.of(filter("sec-role-groups", "EQUAL", role))), "group$name"));
        // Without the role filter the grid returns no rows.
        assertEquals(List.of(), rows(grid("sec-role-groups", 0, 10, NONE), "group$name"));
    }

    @Test
    void u3NonSuperAdminSeesOnlyTheirUnitAndNeedsTheAuthority() throws Exception {
        // ivanov's list holds only himself, not petrov of Head office. The refusal of the group
        // list names the missing authority.
        TestHost.Response users = ivanov.rpc("sec-users", "GridRpcService", "loadData", "", 0, 10, NONE, NONE);
        assertEquals(List.of("Ivanov"), rows(ok(users), "user$lastName"));
        TestHost.Response groups = ivanov.rpc("sec-groups", "GridRpcService", "loadData", "", 0, 10, NONE, NONE);
        assertEquals(403, groups.status, groups.body);
        assertTrue(groups.body.contains("USER_MANAGEMENT.GROUP.LIST"), groups.body);
    }

    @Test
    void u4AuthorityAndOrgUnitTrees() throws Exception {
        JsonNode authorities = ok(admin.rpc("sec-authorities", "TreeGridRpcService", "loadData", "", "name"));
        // leaf walks the tree by name, one level per path segment.
        assertTrue(leaf(authorities, "USER_MANAGEMENT", "GROUP", "BOUND_ROLE", "BIND").has("row_uid"));
        JsonNode units = ok(admin.rpc("sec-unit-tree", "TreeGridRpcService", "loadData", "", "name"));
        // The path is Head office, then Sales, then Sales North, at the third level.
        assertEquals("Sales North", units.at("/rows/0/innerNodes/0/innerNodes/0/name").asText(), units.toString());
        // Filtering by code SL still returns the root Head office, with Sales under it.
        JsonNode filtered = ok(admin.rpc("sec-unit-tree", "TreeGridRpcService", "loadFilteredData", "", "name",
                List.of(filter("sec-filter-unit-code", "EQUAL", "SL")), false));
        assertEquals("Head office", filtered.at("/rows/0/name").asText());
        assertEquals(List.of("Sales"), names(filtered.at("/rows/0/innerNodes")));
        TestHost.Response refused = ivanov.rpc("sec-unit-tree", "TreeGridRpcService", "loadFilteredData", "", "name",
                List.of(filter("sec-filter-unit-code", "EQUAL", "SL")), false);
        assertEquals(403, refused.status, refused.body);
    }

    @Test
    void u6ChoiceLists() throws Exception {
        // admin gets all three levels. ivanov, in a group of access level 2, gets only the first
        // two.
        assertEquals(List.of("Public", "Internal", "Confidential"), labels(admin.rpc("sec-access-levels", "ComboBoxRpcService", "loadData", "")));
        assertEquals(List.of("Public", "Internal"), labels(ivanov.rpc("sec-access-levels", "ComboBoxRpcService", "loadData", "")));
        assertEquals(List.of("Head office", "Sales", "Sales North"), labels(admin.rpc("sec-units", "ComboBoxRpcService", "loadData", "")));
        assertEquals(List.of("Clerk"), labels(admin.rpc("sec-role-bind", "ComboBoxRpcService", "loadData", "")));
        // The text "e" matches every unit label of the form name (code). For ivanov only Sales and
        // Sales North come back, even though Head office also contains "e".
        assertEquals(List.of("Head office (HO)", "Sales (SL)", "Sales North (SN)"),
                labels(admin.rpc("sec-unit-search", "AutoCompleteRpcService", "loadData", "", "e", 0)));
        assertEquals(List.of("Sales (SL)", "Sales North (SN)"), labels(ivanov.rpc("sec-unit-search", "AutoCompleteRpcService", "loadData", "", "e", 0)));
        // loadModel resolves an id to its label, and valueExists answers false for an id that
        // matches no unit.
        assertEquals("Sales (SL)", ok(admin.rpc("sec-unit-search", "AutoCompleteRpcService", "loadModel", "", sales, null, false)).get("label").asText());
        assertEquals("false", ok(admin.rpc("sec-unit-search", "AutoCompleteRpcService", "valueExists", "", "unknown", null, false)).asText());
    }

    @Test
    void u7ChangeOwnPassword() throws Exception {
        // Every call is made on ivanov's host. A wrong current password, another user's id and an
        // unequal confirmation are each refused with their own message.
        TestHost.Response wrong = changePassword(ivanovId, "wrong", "secret2", "secret2");
        assertTrue(wrong.status >= 400 && wrong.body.contains("The current password is incorrect"), wrong.toString());
        TestHost.Response other = changePassword(petrovId, "secret1", "secret2", "secret2");
        assertTrue(other.status >= 400 && other.body.contains("You may change only your own password"), other.toString());
        TestHost.Response differ = changePassword(ivanovId, "secret1", "secret2", "secret3");
        assertTrue(differ.status >= 400 && differ.body.contains("The new password and its confirmation differ"), differ.toString());
        assertEquals(ivanovId, text(changePassword(ivanovId, "secret1", "secret2", "secret2")));
        // The second successful change sets the password back to secret1.
        assertEquals(ivanovId, text(changePassword(ivanovId, "secret2", "secret1", "secret1")));
    }

    @Test
    void h3CurrentUsersDataIntoVariables() {
        // The process runs on ivanov's host, so the current user whose data it reads is ivanov.
        Map<String, Object> variables = ivanov.host.getContext().getBean(ProcessService.class)
                .executeProcess("sec-user-data", new ArrayList<>());
        assertEquals("ivanov", variables.get("login"));
        assertEquals(ivanovId, variables.get("accountId"));
        assertEquals("Ivanov Ivan", variables.get("fio"));
        assertEquals("Sales", variables.get("unitName"));
        assertEquals("SL", variables.get("unitCode"));
        assertEquals(List.of("Clerks"), variables.get("groups"));
        assertEquals(List.of("Clerk"), variables.get("roles"));
        assertEquals(true, variables.get("isClerk"));
        assertEquals(false, variables.get("inAdmins"));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void u5DeletesRemoveEach() throws Exception {
        // The binding goes first, then users, group and role, each checked through its grid.
        delete("sec-binding-delete", binding);
        assertEquals(List.of(), rows(grid("sec-authority-roles", 0, 10, List.of(filter("sec-authority-roles", "EQUAL", userList))), "row_uid"));
        delete("sec-user-delete", ivanovId, petrovId);
        assertEquals(List.of(), rows(grid("sec-users", 0, 10, NONE, NONE), "row_uid"));
        delete("sec-group-delete", group);
        assertEquals(List.of(), rows(grid("sec-groups", 0, 10, NONE, NONE), "row_uid"));
        delete("sec-role-delete", role);
        assertEquals(List.of(), rows(grid("sec-roles", 0, 10, NONE, NONE), "row_uid"));
        // Deleting Sales also removes Sales North from the unit list, leaving Head office alone.
        delete("sec-unit-delete", sales);
        assertEquals(List.of("Head office"), labels(admin.rpc("sec-units", "ComboBoxRpcService", "loadData", "")));
    }

    /**
     * Values are componentGuid and value pairs. Map.of rejects null, so a field cannot be sent
     * with a null value. A null id creates a record, and the saved id is returned as text.
     */
    private static String save(String form, String id, Object... values) throws Exception {
        List<Map<String, Object>> fields = new ArrayList<>();
        for (int i = 0; i < values.length; i += 2) {
            fields.add(Map.of("componentGuid", values[i], "value", values[i + 1]));
        }
        return text(admin.rpc(form, "RestFormRpcService", "saveData", "", id, fields));
    }

    private static Map<String, Object> load(String form, String id) throws Exception {
        Map<String, Object> values = new LinkedHashMap<>();
        // A LinkedHashMap keeps the card's field order. convertValue gives Strings, Booleans,
        // Lists or Maps, and null for JSON null.
        ok(admin.rpc(form, "RestFormRpcService", "loadData", "", id)).forEach(field -> values.put(
                field.get("componentGuid").asText(), MAPPER.convertValue(field.get("value"), Object.class)));
        return values;
    }

    private static TestHost.Response changePassword(String id, String current, String changed, String confirmed) throws Exception {
        // Always sent from ivanov's host; id names the user whose password is changed.
        return ivanov.rpc("sec-password", "FormRpcService", "saveFormData", "", id, List.of(
                Map.of("componentGuid", "sec-password-currentPassword", "value", current),
                Map.of("componentGuid", "sec-password-newPassword", "value", changed),
                Map.of("componentGuid", "sec-password-newPasswordConfirm", "value", confirmed)));
    }

    private static void delete(String button, String... ids) throws Exception {
        // The button deletes all the given ids in one call.
        ok(admin.rpc(button, "DeleteButtonRpcService", "delete", "", Arrays.asList(ids)));
    }

    private static JsonNode grid(String guid, int offset, int limit, List<?> filters) throws Exception {
        // Same as the five-argument grid but with no sorts.
        return grid(guid, offset, limit, filters, NONE);
    }

    private static JsonNode grid(String guid, int offset, int limit, List<?> filters, List<?> sorts) throws Exception {
        return ok(admin.rpc(guid, "GridRpcService", "loadData", "", offset, limit, filters, sorts));
    }

    private static JsonNode ok(TestHost.Response response) throws Exception {
        assertEquals(200, response.status, response.body);
        // An empty body gives null, so callers that read from the result need a body.
        return response.body.isEmpty() ? null : response.json();
    }

    /** A String result, written as a JSON string. */
    private static String text(TestHost.Response response) throws Exception {
        // asText unwraps the JSON string; a non-textual node gives its text form.
        return ok(response).asText();
    }

    private static List<String> rows(JsonNode gridRows, String column) {
        List<String> values = new ArrayList<>();
        // Each row of the grid's rows array yields its column value as text.
        gridRows.get("rows").forEach(row -> values.add(row.get(column).asText()));
        return values;
    }

    private static List<String> labels(TestHost.Response response) throws Exception {
        List<String> labels = new ArrayList<>();
        // Each model in the returned array yields its label.
        ok(response).forEach(model -> labels.add(model.get("label").asText()));
        return labels;
    }

    private static List<String> names(JsonNode treeRows) {
        List<String> names = new ArrayList<>();
        treeRows.forEach(row -> names.add(row.get("name").asText()));
        return names;
    }

    private static JsonNode leaf(JsonNode tree, String... path) {
        JsonNode rows = tree.get("rows");
        JsonNode node = null;
        // For each segment the current level is scanned for a row of that name, and the search
        // then moves into that row's innerNodes. The node found for the last segment is returned.
        for (String segment : path) {
            for (JsonNode row : rows) {
                if (segment.equals(row.get("name").asText())) {
                    node = row;
                }
            }
            rows = node.path("innerNodes");
        }
        return node;
    }

    private static Map<String, Object> filter(String componentGuid, String operation, Object value) {
        // A filter sends one filter model, with an operation and a value, for one component.
        return Map.of("componentGuid", componentGuid, "filterModels", List.of(Map.of("operation", operation, "value", value)));
    }

    private static Map<String, Object> sort(String column, String order) {
        // Sorts are applied in list order, so the first entry has priority.
        return Map.of("column", column, "sortOrder", order);
    }
}
