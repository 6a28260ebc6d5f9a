/*
 * Tests the sign button (SignButtonRpcServiceV2 on the sign-button and sign-strict pages) and the
 * signature view (SignVerificationRpcService on sign-verify) end to end over HTTP. One host is
 * started for the whole class. Before it starts, the class recreates the two tables, and it
 * refills them before each test, so every test begins with the same five documents and no
 * signatures. Results are checked three ways: through the JSON replies, by reading sign_signature
 * directly with signatures(), and through the calls recorded by RecordingPostSignHandler.
 */
package jobs.signing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import model.BpmnVariableForSave;
import ru.cg.webbpm.electronic_sign.SignedDocument;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.ProcessService;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.TaskService;
import ru.cg.webbpm.modules.bpmn.workflow.engine.BpmnEngine;
import support.TestHost;

/** S1, S2: the sign button and the signature view on the host, over the test application's tables. */
class SigningJobsTest {

    static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        // sign_signature is dropped first because it references sign_document. Its primary key on
        // document_id allows one signature per document, and signed_at defaults to now(), which is
        // what gives the verification view a signing time.
        TestHost.sql("drop table if exists sign_signature, sign_document",
                "create table sign_document (id bigint primary key, content text, locked boolean not null default false)",
                "create table sign_signature (document_id bigint primary key references sign_document (id),"
                        + " document text, sign text, hash_algorithm text, signatory text, signed_at timestamp default now())");
        // Settings go as key/value pairs: the page file defines the sign-button, sign-strict and
        // sign-verify components, and the process file defines the sign_contract process.
        host = TestHost.start("pages", "src/test/resources/pages/signing.json",
                "bpmn.process.file", "src/test/resources/processes/signing.json");
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
    }

    @BeforeEach
    void documents() throws Exception {
        // Document 1 has non-ASCII text so the Base64 checks cover multi-byte UTF-8, 3 has empty
        // content, and 4 and 5 are locked, which the validators refuse. CALLS is static, so it is
        // cleared here too, or records would carry over between tests.
        TestHost.sql("truncate sign_signature, sign_document", "insert into sign_document (id, content, locked) values"
                + " (1, 'Договор №1', false), (2, 'Contract two', false), (3, '', false), (4, 'Locked', true), (5, 'Shut', true)");
        RecordingPostSignHandler.CALLS.clear();
    }

    @Test
    void buttonListsUnsignedIdsAndHandsOutTheDocumentsAsTextAndBase64() throws Exception {
        // Signing document 2 straight in the table keeps it out of the unsigned list, and 99 is
        // left out too because it has no row.
        TestHost.sql("insert into sign_signature (document_id, document, sign) values (2, 'Contract two', 'S2')");
        assertEquals("[1,3,4]", call("getIdsForNonSignedDoc", (Object) new Long[] {1L, 2L, 3L, 4L, 99L}).toString());

        JsonNode text = call("getDocuments", (Object) new Long[] {1L, 3L});
        assertEquals("{\"formatVersion\":\"1\",\"content\":\"Договор №1\",\"contentInBase64\":null}", text.get(0).toString());
        // The empty content of document 3 comes back as a JSON null entry, not as an object with
        // an empty string.
        assertEquals("null", text.get(1).toString());

        JsonNode base64 = call("getDocumentsInBase64", (Object) new Long[] {1L, 3L});
        assertEquals(base64("Договор №1"), base64.at("/0/contentInBase64").asText());
        assertEquals("1", base64.at("/0/formatVersion").asText());
        // asText on a path that does not resolve also gives "", so this holds whether the second
        // entry is null or carries an empty contentInBase64.
        assertEquals("", base64.at("/1/contentInBase64").asText());
    }

    @Test
    void moreDocumentsThanTheMaximumOrAnUnknownOneAreRefused() throws Exception {
        Long[] four = {1L, 2L, 3L, 4L};
        for (String method : List.of("getDocuments", "getDocumentsInBase64")) {
            // The cast makes the array a single RPC argument instead of the varargs array. Four
            // documents are over sign-button's maximum and give 500; an unknown id gives 400. Both
            // cases are checked for each of the two methods.
            TestHost.Response refused = host.rpc("sign-button", "SignButtonRpcServiceV2", method, "", (Object) four);
            assertEquals(500, refused.status);
            assertEquals("The number of documents being signed exceeds the maximum number of documents available for signature.",
                    refused.json().get("message").asText());
            TestHost.Response unknown = host.rpc("sign-button", "SignButtonRpcServiceV2", method, "", (Object) new Long[] {1L, 99L});
            assertEquals(400, unknown.status);
            assertEquals("The document to sign was not found", unknown.json().get("message").asText());
        }
        // The same four documents pass on sign-strict, so its maximum is at least four.
        assertEquals(4, host.rpc("sign-strict", "SignButtonRpcServiceV2", "getDocuments", "", (Object) four).json().size());
    }

    @Test
    void batchSavesWhatTheValidatorsPassAndTellsThePostSignHandlers() throws Exception {
        // Document 1 is sent as text and document 2 as Base64. The stored row for 2 holds the
        // decoded text, and the signatory is "admin", the user.login that TestHost.start sets.
        JsonNode success = call("saveSignBatch", new Long[] {1L, 2L},
                new SignedDocument[] {signed("Договор №1", null, "S1"), signed(null, base64("Contract two"), "S2")}, false);
        assertEquals("{\"status\":\"SUCCESS\",\"messages\":[\"Document 1 is open\",\"Document 2 is open\"]}", success.toString());
        assertEquals("1|Договор №1|S1|admin,2|Contract two|S2|admin", signatures());

        JsonNode partly = call("saveSignBatch", new Long[] {3L, 4L},
                new SignedDocument[] {signed("", null, "S3"), signed("Locked", null, "S4")}, false);
        // Document 3 passes and 4 is refused as locked, so the status is PARTIALLY, and only 3 is
        // stored, with an empty document column.
        assertEquals("{\"status\":\"PARTIALLY\",\"messages\":[\"Document 3 is open\",\"Document 4 is locked\"]}", partly.toString());

        JsonNode fail = call("saveSignBatch", new Long[] {4L, 5L},
                new SignedDocument[] {signed("Locked", null, "S4"), signed("Shut", null, "S5")}, false);
        assertEquals("{\"status\":\"FAIL\",\"messages\":[\"Document 4 is locked\",\"Document 5 is locked\"]}", fail.toString());
        // When every document fails, the status is FAIL and nothing new is stored.
        assertEquals("1|Договор №1|S1|admin,2|Contract two|S2|admin,3||S3|admin", signatures());
        // Each batch adds one record: the saved ids, then the refused ids. This includes the batch
        // where nothing was saved.
        assertEquals(List.of("[1, 2] []", "[3] [4]", "[] [4, 5]"), RecordingPostSignHandler.CALLS);
    }

    @Test
    void failOnValidateSavesNothingAndResigningNeedsAllowResign() throws Exception {
        TestHost.Response strict = host.rpc("sign-strict", "SignButtonRpcServiceV2", "saveSignBatch", "", new Long[] {1L, 4L},
                new SignedDocument[] {signed("Договор №1", null, "S1"), signed("Locked", null, "S4")}, false);
        // On sign-strict, a single failing document makes the whole batch FAIL. Document 1 is not
        // stored, the post-sign handlers are not called, and only the failing document is
        // reported.
        assertEquals("{\"status\":\"FAIL\",\"messages\":[\"Document 4 is locked\"]}", strict.body);
        assertEquals(List.of(), RecordingPostSignHandler.CALLS);

        call("saveSignBatch", new Long[] {1L}, new SignedDocument[] {signed("Договор №1", null, "S1")}, false);
        TestHost.Response again = host.rpc("sign-button", "SignButtonRpcServiceV2", "saveSignBatch", "", new Long[] {2L, 1L},
                new SignedDocument[] {signed("Contract two", null, "S2"), signed("Договор №1", null, "NEW")}, false);
        // Document 1 already has a signature, so without allowResign the batch fails. Document 2
        // is not stored either, though it comes first.
        assertEquals(500, again.status);
        assertEquals("1|Договор №1|S1|admin", signatures());

        call("saveSignBatch", new Long[] {2L, 1L},
                new SignedDocument[] {signed("Contract two", null, "S2"), signed("Договор №1", null, "NEW")}, true);
        // With the last argument true, document 1's signature is replaced by NEW and document 2 is
        // added.
        assertEquals("1|Договор №1|NEW|admin,2|Contract two|S2|admin", signatures());
    }

    @Test
    void batchInAProcessSavesAndCompletesTheTaskWithTheNavigation() throws Exception {
        Long pid = process(1L);
        // context(pid) puts the process and task ids in the query. The arguments after the signed
        // documents are the navigation value, the variables to store and allowResign.
        TestHost.Response done = host.rpc("sign-button", "SignButtonRpcServiceV2", "saveSignBatchAndCompleteTask", context(pid),
                new Long[] {1L}, new SignedDocument[] {signed("Договор №1", null, "S1")}, "signed",
                new BpmnVariableForSave[] {new BpmnVariableForSave("comment", "ok")}, false);
        // The reply body is the assertion message, so a failure shows the server's answer.
        assertEquals("SUCCESS", done.json().get("status").asText(), done.body);
        Map<String, Object> variables = bean(BpmnEngine.class).variables(bean(BpmnEngine.class).instance(pid));
        // The passed variable is stored, and the navigation argument ends up in the navigation
        // variable.
        assertEquals("ok|signed", variables.get("comment") + "|" + variables.get("navigation"));
        // The process has moved on from the signing task to Archive.
        assertEquals("Archive", taskName(pid));
        assertEquals("1|Договор №1|S1|admin", signatures());

        Long locked = process(4L);
        TestHost.Response fail = host.rpc("sign-button", "SignButtonRpcServiceV2", "saveSignBatchAndCompleteTask", context(locked),
                new Long[] {4L}, new SignedDocument[] {signed("Locked", null, "S4")}, "signed", new BpmnVariableForSave[0], false);
        assertEquals("FAIL", fail.json().get("status").asText(), fail.body);
        // A refused document leaves the task at Sign, so the process does not advance.
        assertEquals("Sign", taskName(locked));
    }

    @Test
    void verificationShowsTheStoredSignatureOfTheProcessDocument() throws Exception {
        call("saveSignBatch", new Long[] {1L}, new SignedDocument[] {signed(null, base64("Договор №1"), "S1")}, false);
        // The document was saved from Base64, yet the view shows the decoded text as signedData;
        // the document id comes from the process variable documentId.
        JsonNode info = host.rpc("sign-verify", "SignVerificationRpcService", "getSignInfo", "?processInstanceId=" + process(1L)).json();
        assertEquals("Договор №1|S1|admin|1", info.get("signedData").asText() + "|" + info.get("sign").asText() + "|"
                + info.get("signatory").asText() + "|" + info.get("documentId").asText());
        assertEquals(false, info.get("signingTime").isNull());

        TestHost.Response unsigned = host.rpc("sign-verify", "SignVerificationRpcService", "getSignInfo", "?processInstanceId=" + process(2L));
        assertEquals(400, unsigned.status);
        assertEquals("The document has no signature", unsigned.json().get("message").asText());
        // A process whose documentId has no row, or that has no documentId at all, gets an empty
        // body; the status is not checked.
        assertEquals("", host.rpc("sign-verify", "SignVerificationRpcService", "getSignInfo", "?processInstanceId=" + process(99L)).body);
        assertEquals("", host.rpc("sign-verify", "SignVerificationRpcService", "getSignInfo", "?processInstanceId=" + process(null)).body);
    }

    private static JsonNode call(String method, Object... args) throws Exception {
        // The query is always empty here, so these calls run outside any process instance; a
        // status other than 200 fails the test with the body as message.
        TestHost.Response response = host.rpc("sign-button", "SignButtonRpcServiceV2", method, "", args);
        assertEquals(200, response.status, response.body);
        return response.json();
    }

    private static SignedDocument signed(String document, String documentInBase64, String sign) {
        SignedDocument signed = new SignedDocument();
        // "1" matches SignDocumentProvider's only format version. The tests fill just one of
        // document and documentInBase64 per call.
        signed.documentFormatVersion = "1";
        signed.document = document;
        signed.documentInBase64 = documentInBase64;
        signed.sign = sign;
        signed.hashAlgorithm = "GOST3411_2012_256";
        return signed;
    }

    private static String base64(String text) {
        // UTF-8, so "Договор №1" encodes its Cyrillic letters as two bytes each, as the server is
        // expected to decode them.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns the stored signatures ordered by document_id, each as "id|document|sign|signatory"
     * and joined by commas, for example "1|Договор №1|S1|admin,2|Contract two|S2|admin"; with no
     * rows it returns "".
     */
    private static String signatures() throws Exception {
        StringBuilder rows = new StringBuilder();
        try (var c = java.sql.DriverManager.getConnection(TestHost.URL, TestHost.USER, TestHost.PASSWORD);
             var rs = c.createStatement().executeQuery("select document_id, document, sign, signatory from sign_signature order by 1")) {
            while (rs.next()) {
                rows.append(rows.length() == 0 ? "" : ",").append(rs.getLong(1)).append('|').append(rs.getString(2))
                        .append('|').append(rs.getString(3)).append('|').append(rs.getString(4));
            }
        }
        return rows.toString();
    }

    private static Long process(Long documentId) {
        // A null id starts the instance with no documentId variable. The platform's
        // BpmnVariableForSave is written out in full because the imported model class of the same
        // name is the one used as an RPC argument.
        return bean(ProcessService.class).startProcess("sign_contract",
                documentId == null ? List.of() : List.of(new ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave("documentId", documentId)));
    }

    private static String taskName(Long pid) {
        // Takes the first open task of the instance among the current user's tasks; orElseThrow
        // fails the test when the instance has none.
        return bean(TaskService.class).getTasks().stream().filter(t -> t.getProcessInstanceId().equals(pid))
                .findFirst().orElseThrow().getName();
    }

    private static String context(Long pid) {
        // getCurrentUserTask must find an open task for the instance, which process() leaves it at
        // after its run.
        return "?processInstanceId=" + pid + "&taskInstanceId=" + bean(TaskService.class).getCurrentUserTask(pid).taskId;
    }

    private static <T> T bean(Class<T> type) {
        // Beans come from the Spring context of the running host, so the tests see the same engine
        // and services as the RPC calls.
        return host.host.getContext().getBean(type);
    }
}
