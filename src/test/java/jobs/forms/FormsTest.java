/*
 * Drives forms end to end through FormRpcService on a started TestHost, with fresh forms_address,
 * forms_person and forms_item tables and a BPMN process loaded from the test resources. Each call
 * names a page component, the service method, a context query string and the arguments. The
 * results are checked through JSON replies, SQL rows read back with TestHost.row, process
 * variables and the current task. The last tests drive FormService and DefaultSaveDao directly
 * with beans from the host's context. All tests share one host and one database, so every test
 * works on records it creates itself or looks up by its own id.
 */
package jobs.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import database.dao.DefaultSaveDao;
import example.PageRegistry;
import exception.FormValidationException;
import model.BpmnVariableForSave;
import model.FieldData;
import ru.cg.webbpm.modules.database.api.DatabaseStructureManager;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultEntityGraph;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultGraphBinding;
import ru.cg.webbpm.modules.database.bean.entity_graph.DefaultGraphNode;
import ru.cg.webbpm.modules.database.bean.entity_graph.EmptyEntityAction;
import ru.cg.webbpm.modules.database.bean.entity_graph.EntityColumn;
import ru.cg.webbpm.modules.bpmn.workflow.api.bean.Task;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.ProcessService;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.TaskService;
import ru.cg.webbpm.modules.bpmn.workflow.engine.BpmnEngine;
import service.container.FormService;
import support.TestHost;

/** Forms through FormRpcService on the host: SIMPLE and BPMN modes, variable and custom-SQL forms. */
class FormsTest {

    /**
     * One host serves every test in the class; the helpers bean, context and variables read from
     * it.
     */
    static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        // Tables are dropped in one statement because forms_item references forms_person, which
        // references forms_address. Each column matches a field type of the person page, from text
        // and boolean through timestamp, time and bytea.
        TestHost.sql("drop table if exists forms_item, forms_person, forms_address",
                "create table forms_address (id bigserial primary key, city text, plan_name text, plan bytea)",
                "create table forms_person (id bigserial primary key, name text, note text, age integer,"
                        + " active boolean, category_id bigint, kind text, level bigint, rank text, born timestamp,"
                        + " wake time, photo bytea, address_id bigint references forms_address (id))",
                "create table forms_item (id bigserial primary key, title text,"
                        + " person_id bigint references forms_person (id))");
        // The arguments are property name and value pairs: the page definitions and the BPMN
        // process file.
        host = TestHost.start("pages", "src/test/resources/pages/forms.json",
                "bpmn.process.file", "src/test/resources/processes/forms.json");
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
    }

    @Test
    void simpleFormCreatesLoadsChangesAndDeletesARecord() throws Exception {
        // CALLS is static and outlives each test, so it is cleared here to make the count below
        // count only this save.
        RecordingPostAction.CALLS.clear();
        // A null id makes saveFormData insert. The fields span every converter, and f-city belongs
        // to the joined address, so one save writes both tables.
        TestHost.Response created = host.rpc("forms-person", "FormRpcService", "saveFormData", "", null, new FieldData[] {
                fd("f-name", "Ann"), fd("f-note", "first"), fd("f-age", 30), fd("f-active", true),
                fd("f-category", 7), fd("f-kind", "A"), fd("f-level", 2), fd("f-rank", "high"),
                fd("f-born", "2024-03-05T10:15:30.000Z"), fd("f-wake", "07:30:00"), fd("f-photo", "AQID"),
                fd("f-city", "Tver")});
        assertEquals(200, created.status, created.body);
        // The reply body of a save is the id of the person record.
        long id = created.json().asLong();
        assertEquals(1, RecordingPostAction.CALLS.size());
        // The post-action receives the saved values keyed by entity alias and column, here p.name.
        assertEquals("Ann", RecordingPostAction.CALLS.get(0).get(new EntityColumn("p", "name")));

        Map<String, JsonNode> loaded = fields(host.rpc("forms-person", "FormRpcService", "loadDataById", "", String.valueOf(id)));
        assertEquals("Ann", loaded.get("f-name").asText());
        assertEquals(30, loaded.get("f-age").asInt());
        assertTrue(loaded.get("f-active").asBoolean());
        assertEquals(7, loaded.get("f-category").asLong());
        // Timestamps and times come back in the same text form they were sent in.
        assertEquals("2024-03-05T10:15:30.000Z", loaded.get("f-born").asText());
        assertEquals("07:30:00", loaded.get("f-wake").asText());
        assertEquals("AQID", loaded.get("f-photo").asText());
        assertEquals("Tver", loaded.get("f-city").asText());

        // The address id is read first, so the update below can be shown to change the existing
        // address row rather than insert a new one.
        String addressId = TestHost.row("select address_id from forms_person where id = " + id);
        TestHost.Response changed = host.rpc("forms-person", "FormRpcService", "saveFormData", "", String.valueOf(id),
                new FieldData[] {fd("f-name", "Anna"), fd("f-note", ""), fd("f-city", "Omsk")});
        assertEquals(id, changed.json().asLong(), changed.body);
        // TestHost.row joins the columns of the row with '|', as every comparison here expects.
        assertEquals("Anna|null|30|Omsk|" + addressId, TestHost.row("select p.name, p.note, p.age, a.city, a.id"
                + " from forms_person p join forms_address a on a.id = p.address_id where p.id = " + id));

        TestHost.Response deleted = host.rpc("forms-person", "FormRpcService", "deleteDataById", "", String.valueOf(id));
        assertEquals(id, deleted.json().asLong(), deleted.body);
        // The delete removes the person; its reply is the id it deleted.
        assertEquals("0", TestHost.row("select count(*) from forms_person where id = " + id));
    }

    @Test
    void anAddressEmptiedOnTheFormIsDeletedAndTheFieldKeyedToItGetsNoKey() throws Exception {
        long id = host.rpc("forms-person", "FormRpcService", "saveFormData", "", null,
                new FieldData[] {fd("f-name", "Eve"), fd("f-city", "Kursk")}).json().asLong();
        String addressId = TestHost.row("select address_id from forms_person where id = " + id);
        // Sending an empty city leaves the address entity with nothing but keys.
        TestHost.Response emptied = host.rpc("forms-person", "FormRpcService", "saveFormData", "", String.valueOf(id),
                new FieldData[] {fd("f-name", "Eve"), fd("f-city", "")});
        assertEquals(200, emptied.status, emptied.body);
        // The expected row shows the address row deleted (count 0) and the person's address_id set
        // to null, while the name is kept.
        assertEquals("Eve|null|0", TestHost.row("select name, address_id, (select count(*) from forms_address where id = "
                + addressId + ") from forms_person where id = " + id));
    }

    @Test
    void aFieldWhoseSaveAFileUploadTakesOverIsSavedWithTheForm() throws Exception {
        // The plan field's value is a list of file maps. The upload logic writes the name to
        // plan_name and the content to the plan column in the same save as the city.
        TestHost.Response saved = host.rpc("forms-address", "FormRpcService", "saveFormData", "", null, new FieldData[] {
                fd("fa-city", "Orel"), fd("fa-plan", List.of(Map.of("fileName", "plan.txt", "fileContent", "AQID")))});
        assertEquals(200, saved.status, saved.body);
        assertEquals("Orel|plan.txt|AQID", TestHost.row("select city, plan_name, encode(plan, 'base64') from forms_address"
                + " where id = " + saved.json().asLong()));
    }

    @Test
    void validatorsRejectASaveAndTheClientGetsEachMessage() throws Exception {
        // Two validators on the page reject the name Nobody and a negative age; both run, and
        // neither stops the other.
        TestHost.Response rejected = host.rpc("forms-person", "FormRpcService", "saveFormData", "", null,
                new FieldData[] {fd("f-name", "Nobody"), fd("f-age", -1)});
        assertEquals(400, rejected.status, rejected.body);
        // The 400 reply lists the messages in validator order, and the second item's code is age.
        assertEquals("[\"The name Nobody is not allowed\",\"The age cannot be negative\"]",
                rejected.json().get("messages").toString());
        assertEquals("age", rejected.json().at("/errorMetadata/items/1/code").asText());
        // No row may be written when validation fails.
        assertEquals("0", TestHost.row("select count(*) from forms_person where name = 'Nobody'"));
    }

    @Test
    void unknownIdLoadsNothingAndASaveWithNothingToSaveAnswersTheBundleError() throws Exception {
        // An unknown id loads an empty array rather than failing.
        assertEquals("[]", host.rpc("forms-person", "FormRpcService", "loadDataById", "", "999").body);
        // Updating a missing record with no fields answers 400 with the bundle text naming the id.
        TestHost.Response save = host.rpc("forms-person", "FormRpcService", "saveFormData", "", "999", new FieldData[0]);
        assertEquals(400, save.status);
        assertEquals("The record 999 does not exist", save.json().get("message").asText());
    }

    @Test
    void bpmnFormSavesWritesTheSelectedIdAndCompletesTheTaskWithTheNavigation() throws Exception {
        // A fresh process instance gives a current user task, whose ids context() puts in the
        // query string.
        Long pid = bean(ProcessService.class).startProcess("forms_edit", List.of());
        // The arguments are the navigation ("approve"), the fields, true to complete the task, and
        // extra process variables.
        TestHost.Response saved = host.rpc("forms-task", "FormRpcService", "saveData", context(pid), "approve",
                new FieldData[] {fd("t-name", "Bob"), fd("t-city", "Kazan")}, true,
                new BpmnVariableForSave[] {new BpmnVariableForSave("comment", "ok")});
        assertEquals(200, saved.status, saved.body);
        long id = saved.json().asLong();
        Map<String, Object> variables = variables(pid);
        // The saved record's id is written to the personId variable, and the navigation value is
        // stored as a variable too.
        assertEquals(id, variables.get("personId"));
        assertEquals("ok", variables.get("comment"));
        assertEquals("approve", variables.get("navigation"));
        // Completing with approve moves the process to the Approved task.
        assertEquals("Approved", task(pid).getName());

        JsonNode loaded = host.rpc("forms-task", "FormRpcService", "loadData", context(pid)).json();
        // Two entries are expected, one for each field of the task form, loaded through personId.
        assertEquals(2, loaded.size(), loaded.toString());
        TestHost.Response deleted = host.rpc("forms-task", "FormRpcService", "deleteData", context(pid), null,
                new BpmnVariableForSave[0]);
        assertEquals(id, deleted.json().asLong(), deleted.body);
        assertEquals("0", TestHost.row("select count(*) from forms_person where id = " + id));
        // Deleting through the BPMN form also completes the task, leaving the instance with no
        // task.
        assertNull(task(pid));
    }

    @Test
    void variableFormSavesVariablesThenCompletesTheTask() throws Exception {
        Long pid = bean(ProcessService.class).startProcess("forms_edit", List.of());
        // A variable-only form saves no record, and false keeps the task open.
        TestHost.Response draft = host.rpc("forms-var", "FormRpcService", "saveData", context(pid), null,
                new FieldData[0], false, new BpmnVariableForSave[] {new BpmnVariableForSave("comment", "draft")});
        // -1 is the reply when no record id exists.
        assertEquals(-1, draft.json().asLong(), draft.body);
        assertEquals("draft", variables(pid).get("comment"));
        assertEquals("Edit", task(pid).getName());

        // The second save completes with reject, so the process goes to Rejected and comment is
        // overwritten.
        host.rpc("forms-var", "FormRpcService", "saveData", context(pid), "reject", new FieldData[0], true,
                new BpmnVariableForSave[] {new BpmnVariableForSave("comment", "no")});
        assertEquals("no", variables(pid).get("comment"));
        assertEquals("Rejected", task(pid).getName());
    }

    @Test
    void customSqlFormLoadsItsRow() throws Exception {
        // One statement inserts an address and a person linked to it and returns the person id, so
        // the custom SQL has a joined row to read.
        long id = Long.parseLong(TestHost.row("with a as (insert into forms_address (city) values ('Perm') returning id)"
                + " insert into forms_person (name, address_id) select 'cid', id from a returning id"));
        // The engine's own BpmnVariableForSave is written out in full because the model class of
        // the same name is imported; it seeds personId at start.
        Long pid = bean(ProcessService.class).startProcess("forms_edit",
                List.of(new ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave("personId", id)));
        Map<String, JsonNode> loaded = fields(host.rpc("forms-sql", "FormRpcService", "loadData", context(pid)));
        // The expected CID from the stored cid shows the page's SQL transforms the name before
        // returning it.
        assertEquals("CID|Perm", loaded.get("s-name").asText() + "|" + loaded.get("s-city").asText());
    }

    @Test
    void validationMessagesAreJoinedOnePerLine() {
        // The FormService is taken from the person page's scripts, so saveData can be called
        // without RPC.
        FormService form = (FormService) bean(PageRegistry.class).getObject("forms-person").getScripts().stream()
                .filter(FormService.class::isInstance).findFirst().orElseThrow();
        FormValidationException e = assertThrows(FormValidationException.class,
                () -> form.saveData(null, List.of(fd("f-name", "Nobody"), fd("f-age", -1))));
        // Called directly, the exception carries all validator messages joined by newlines, in
        // validator order.
        assertEquals("The name Nobody is not allowed\nThe age cannot be negative", e.getMessage());
    }

    @Test
    void graphSaveInsertsReferencedNodesFirstAndDeletesEmptiedNodes() throws Exception {
        // The graph is built by hand: item references person, which references address, and the
        // single letters are the entity aliases used in EntityColumn.
        DefaultGraphNode item = new DefaultGraphNode("i", "public", "forms_item");
        DefaultGraphNode person = new DefaultGraphNode("p", "public", "forms_person");
        DefaultGraphNode address = new DefaultGraphNode("a", "public", "forms_address");
        // With this action, item and address rows that are left with only key values are deleted
        // on save.
        item.setEmptyEntityAction(EmptyEntityAction.IGNORE_OR_DELETE_IF_ONLY_FK_VALUES_PRESENT);
        address.setEmptyEntityAction(EmptyEntityAction.IGNORE_OR_DELETE_IF_ONLY_FK_VALUES_PRESENT);
        DefaultEntityGraph graph = new DefaultEntityGraph(List.of(item, person, address), List.of(
                binding("i", "person_id", "p"), binding("p", "address_id", "a")), 1);
        DslProvider dsl = bean(DslProvider.class);
        // A DatabaseStructureManager must be set before save.
        DefaultSaveDao dao = new DefaultSaveDao(graph, dsl.getDslContext(null), dsl);
        dao.setDatabaseStructureManager(bean(DatabaseStructureManager.class));

        Map<EntityColumn, Object> values = new HashMap<>(Map.of(new EntityColumn("i", "title"), "t",
                new EntityColumn("p", "name"), "Zed", new EntityColumn("a", "city"), "Ufa"));
        Map<String, Object> keys = new HashMap<>();
        // Save returns one key per inserted entity; the field prints as alias.id, such as p.id.
        dao.save(values).forEach(key -> keys.put(key.getField().toString(), key.getData()));
        // The person row holds the new address id and the item points at the person, so address
        // and person were written before the rows that reference them.
        assertEquals(keys.get("p.id") + "|" + keys.get("a.id"), TestHost.row("select p.id, p.address_id from forms_item i"
                + " join forms_person p on p.id = i.person_id where i.id = " + keys.get("i.id")));

        // The alias is the first character of keys such as i.id, and putting the ids back makes
        // the next save update these rows.
        keys.forEach((column, key) -> values.put(new EntityColumn(column.substring(0, 1), "id"), key));
        values.put(new EntityColumn("i", "title"), null);
        values.put(new EntityColumn("a", "city"), null);
        // Clearing title and city leaves item and address with only keys, so both rows go, while
        // the person keeps its name and loses address_id.
        dao.save(values);
        assertEquals("Zed|null|0|0", TestHost.row("select p.name, p.address_id, (select count(*) from forms_address where id = "
                + keys.get("a.id") + "), (select count(*) from forms_item where person_id = p.id)"
                + " from forms_person p where p.id = " + keys.get("p.id")));
    }

    /**
     * Links the column on the entity on to the id column of the entity to, such as i.person_id to
     * p.id.
     */
    private static DefaultGraphBinding binding(String on, String column, String to) {
        return new DefaultGraphBinding(on, new EntityColumn[] {new EntityColumn(on, column)},
                to, new EntityColumn[] {new EntityColumn(to, "id")});
    }

    private static FieldData fd(String guid, Object value) {
        return new FieldData(guid, value);
    }

    /**
     * Maps each loaded entry's componentGuid to its value; the LinkedHashMap keeps the reply's
     * order.
     */
    private static Map<String, JsonNode> fields(TestHost.Response response) throws Exception {
        Map<String, JsonNode> values = new LinkedHashMap<>();
        response.json().forEach(field -> values.put(field.get("componentGuid").asText(), field.get("value")));
        return values;
    }


    static <T> T bean(Class<T> type) {
        return host.host.getContext().getBean(type);
    }

    /**
     * Builds the context query string. It needs the instance to have a current user task, since
     * taskId is read from it.
     */
    private static String context(Long pid) {
        return "?processInstanceId=" + pid + "&taskInstanceId=" + bean(TaskService.class).getCurrentUserTask(pid).taskId;
    }

    private static Map<String, Object> variables(Long pid) {
        BpmnEngine engine = bean(BpmnEngine.class);
        return engine.variables(engine.instance(pid));
    }

    /**
     * Returns the first task of the instance, or null once the process has none.
     */
    private static Task task(Long pid) {
        return bean(TaskService.class).getTasks().stream()
                .filter(t -> t.getProcessInstanceId().equals(pid)).findFirst().orElse(null);
    }
}
