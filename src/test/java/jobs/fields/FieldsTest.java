/*
 * Drives the field components of the fields.json page through the host's RPC entry point, then
 * checks their JSON answers and the rows they write. start() recreates regions, cities, persons
 * with files, tags and a tag-info table with a two-column key, then boots the host; all tests
 * share these rows, and every save creates or updates a person. call() wraps host.rpc with a 200
 * check and JSON parsing. save() posts the form with fl-name always added and returns the record
 * id. options, option and describe flatten answers into strings, so one assertEquals covers ids,
 * labels and flags.
 */
package jobs.fields;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import model.FieldData;
import support.TestHost;

/** Field components through the host: choice lists, suggestions, files, link field, preview, download. */
class FieldsTest {

    /**
     * Content sent as an image file; the tests expect it to be classed as image/png and downloaded
     * back byte for byte.
     */
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R'};
    static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        // The seed data holds the cases the tests depend on: Oldtown is inactive, Tula and Tulun
        // share business id TU, Omsk has no code and no region, and tag 22 has two info rows that
        // differ only in tag_name.
        TestHost.sql("drop table if exists fields_tag_info, fields_person_tag, fields_tag, fields_file, fields_person, fields_city,"
                        + " fields_region",
                "create table fields_region (id bigint primary key, name text, code text)",
                "create table fields_city (id bigint primary key, name text, code text,"
                        + " region_id bigint references fields_region (id), active boolean)",
                "create table fields_person (id bigserial primary key, name text, photo_name text, photo bytea)",
                "create table fields_file (id bigserial primary key, person_id bigint references fields_person (id),"
                        + " file_name text, content bytea)",
                "create table fields_tag (id bigint primary key, name text)",
                "create table fields_person_tag (person_id bigint references fields_person (id),"
                        + " tag_id bigint references fields_tag (id), primary key (person_id, tag_id))",
                "insert into fields_region values (1, 'North', 'N'), (2, 'South', 'S')",
                "insert into fields_city values (11, 'Tver', 'TV', 1, true), (12, 'Torzhok', 'TO', 1, true),"
                        + " (13, 'Oldtown', 'OL', 1, false), (14, 'Tula', 'TU', 2, true), (15, 'Tulun', 'TU', 2, true),"
                        + " (16, 'Surgut', 'SU', 2, true), (17, 'Omsk', null, null, true)",
                "insert into fields_tag values (21, 'Blue'), (22, 'Green'), (23, 'Red')",
                "create table fields_tag_info (tag_id bigint, tag_name text, note text, primary key (tag_id, tag_name))",
                "insert into fields_tag_info values (22, 'Green', 'grass'), (22, 'Lime', 'fruit')");
        host = TestHost.start("pages", "src/test/resources/pages/fields.json");
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
    }

    @Test
    void comboBoxOffersTheCitiesOfTheParentRegionWithDisplayAndDropDownLabels() throws Exception {
        // Parent value 1 is North, and inactive Oldtown is left out. Each entry reads id, label,
        // drop-down label, business id and valid, so Tver's label is "Tver (TV)" and its drop-down
        // label is "Tver North". Entries come in name order.
        JsonNode options = call("fl-combo", "ComboBoxRpcService", "loadDataByParentValueWithFilter", 1, null);
        assertEquals("12 Torzhok (TO) Torzhok North TO true|11 Tver (TV) Tver North TV true", options(options));
        // The text filter "tv" leaves only Tver.
        assertEquals("11 Tver (TV) Tver North TV true", options(call("fl-combo", "ComboBoxRpcService", "loadDataWithFilter", "tv")));
    }

    @Test
    void comboBoxLabelsSkipEmptyValuesAndALookupPastTheGraphConditionsIsInvalid() throws Exception {
        // Six of the seven cities come back, inactive Oldtown being the one left out. Omsk has no
        // code and no region, so its labels lack those parts and its business id prints as null.
        JsonNode all = call("fl-combo", "ComboBoxRpcService", "loadData");
        assertEquals("17 Omsk Omsk - null true", options(all).split("\\|")[0]);
        assertEquals(6, all.size());
        // Looked up past the graph conditions, Oldtown is found but marked valid false.
        assertEquals("13 Oldtown (OL) Oldtown North OL false",
                option(call("fl-combo", "ComboBoxRpcService", "loadModelWithoutGraphConditions", 13, null)));
    }

    @Test
    void autocompleteSuggestsPageByPageAndFindsAModelById() throws Exception {
        // Search "u" is paged: page 0 holds two matches and page 1 the third, in name order
        // (Surgut, Tula, Tulun).
        assertEquals("16 Surgut SU SU true|14 Tula TU TU true", options(call("fl-auto", "AutoCompleteRpcService", "loadData", "u", 0)));
        assertEquals("15 Tulun TU TU true", options(call("fl-auto", "AutoCompleteRpcService", "loadData", "u", 1)));
        assertEquals("11 Tver TV TV true", option(call("fl-auto", "AutoCompleteRpcService", "loadModel", 11, null, false)));
        // Inactive Oldtown is still found by id but comes back with valid false.
        assertEquals("13 Oldtown OL OL false", option(call("fl-auto", "AutoCompleteRpcService", "loadModel", 13, null, true)));
        // The (Object) cast passes the array as one argument instead of spreading it over the
        // varargs; models come back in name order, not in the order of the ids sent.
        assertEquals("14 Tula TU TU true|11 Tver TV TV true",
                options(call("fl-auto", "AutoCompleteRpcService", "loadModels", (Object) new Object[] {11, 14})));
        assertEquals("12 Torzhok TO TO true|14 Tula TU TU true|11 Tver TV TV true",
                options(call("fl-auto", "AutoCompleteRpcService", "loadModels", (Object) new Object[] {11, 12, 14})));
        assertTrue(call("fl-auto", "AutoCompleteRpcService", "valueExists", 11, null, false).asBoolean());
        assertFalse(call("fl-auto", "AutoCompleteRpcService", "valueExists", 999, null, false).asBoolean());
        // An unknown id answers with an empty body rather than JSON, so the raw body is read
        // instead of going through call().
        assertEquals("", host.rpc("fl-auto", "AutoCompleteRpcService", "loadModel", "", 999, null, false).body);
    }

    @Test
    void autocompleteSearchIgnoresCase() throws Exception {
        // Lower-case "tu" still finds Tula and Tulun, whose names start with an upper-case T.
        assertEquals("14 Tula TU TU true|15 Tulun TU TU true", options(call("fl-auto", "AutoCompleteRpcService", "loadData", "tu", 0)));
    }

    @Test
    void autocompleteFindsAModelByAUniqueBusinessIdOnly() throws Exception {
        assertEquals("11 Tver TV TV true", option(call("fl-auto", "AutoCompleteRpcService", "loadModelByBusinessId", "TV", null)));
        // TU belongs to both Tula and Tulun, so the lookup is refused with status 400 and the
        // message below.
        TestHost.Response twice = host.rpc("fl-auto", "AutoCompleteRpcService", "loadModelByBusinessId", "", "TU", null);
        assertEquals(400, twice.status);
        assertEquals("Several records have this business id", twice.json().get("message").asText());
    }

    @Test
    void radioButtonMultiValueFieldAndTextFieldAnswerTheirOptionsLabelsAndSuggestions() throws Exception {
        assertEquals("[{\"id\":1,\"businessId\":\"N\",\"label\":\"North\"},{\"id\":2,\"businessId\":\"S\",\"label\":\"South\"}]",
                call("fl-radio", "RadioButtonRpcService", "loadDataSource").toString());
        // Labels come back in the order of the ids sent, 14 before 11.
        assertEquals("[{\"id\":14,\"label\":\"Tula\"},{\"id\":11,\"label\":\"Tver\"}]",
                call("fl-multi", "MultiValueFieldRpcService", "loadData", (Object) new Object[] {14, 11}).toString());
        // The query holds two words separated by a double space; both suggestions come back as
        // "city, region" strings.
        assertEquals("[\"Torzhok, North\",\"Tver, North\"]", call("fl-text", "TextFieldRpcService", "loadData", "t  north").toString());
    }

    @Test
    void filesAreSavedWithTheFormListedAndRemovedWhenNotSentBack() throws Exception {
        // Creates a new person (id null) with two new files; save returns the person id that the
        // files are linked to.
        long id = save(null, files(file(null, "dot.png", PNG), file(null, "note.txt", "hello".getBytes())));
        JsonNode files = call("fl-files", "FileUploadRpcService", "loadDataByKeyValue", id);
        // The png is flagged as an image and the text file is not; describe sorts the entries, so
        // answer order does not matter.
        assertEquals("dot.png image/png png true|note.txt text/plain txt false", describe(files));
        assertEquals(3, call("fl-files", "FileUploadRpcService", "getMaxFilesToUpload").asInt());

        // Picks the stored id of dot.png, whichever position it was answered in.
        long png = files.get(files.get(0).get("fileName").asText().equals("dot.png") ? 0 : 1).get("fileId").asLong();
        // Sending dot.png back with its id plus a new file without one keeps the first, inserts
        // the second and deletes note.txt, which was not sent back.
        save(id, files(file(png, "dot.png", PNG), file(null, "more.txt", "more".getBytes())));
        // min(id) equals the png id because the kept row was inserted before more.txt.
        assertEquals(png + "|dot.png,more.txt", TestHost.row("select min(id), string_agg(file_name, ',' order by file_name)"
                + " from fields_file where person_id = " + id));
    }

    @Test
    void aSingleFileLivesOnTheRecordAndIsNotRewrittenWhenSentBackWithItsId() throws Exception {
        // fl-photo stores the name and bytes on fields_person itself, so the file's id is the
        // person id.
        long id = save(null, new FieldData("fl-photo", List.of(file(null, "a.png", PNG))));
        JsonNode photo = call("fl-photo", "FileUploadRpcService", "loadDataByKeyValue", id);
        assertEquals("a.png image/png png true", describe(photo));
        assertEquals(id, photo.get(0).get("fileId").asLong());
        // Sent back with its id, the stored file is kept as it is even though the name differs, so
        // the row still reads a.png.
        save(id, new FieldData("fl-photo", List.of(file(id, "b.png", PNG))));
        assertEquals("a.png", TestHost.row("select photo_name from fields_person where id = " + id));
        // A file without an id replaces the stored one: name and bytes are both overwritten, and
        // the bytes are compared as base64.
        save(id, new FieldData("fl-photo", List.of(file(null, "c.txt", "c".getBytes()))));
        assertEquals("c.txt|Yw==", TestHost.row("select photo_name, encode(photo, 'base64') from fields_person where id = " + id));
    }

    @Test
    void downloadButtonAnswersTheStoredBytes() throws Exception {
        long id = save(null, files(file(null, "dot.png", PNG)));
        // The file row id is read as text and passed to download as it is.
        String fileId = TestHost.row("select id from fields_file where person_id = " + id);
        JsonNode download = call("fl-download", "DownloadButtonRpcService", "download", fileId);
        assertEquals("dot.png", download.get("fileName").asText());
        // The answer carries the content in base64, and decoding it must give back PNG exactly.
        assertArrayEquals(PNG, Base64.getDecoder().decode(download.get("fileContent").asText()));
    }

    @Test
    void previewListsStoredFilesAndDeletesOne() throws Exception {
        long id = save(null, files(file(null, "preview.txt", "see me".getBytes())));
        long fileId = Long.parseLong(TestHost.row("select id from fields_file where person_id = " + id));
        JsonNode listed = null;
        // The preview lists the files of every person saved so far, so the loop keeps the entry
        // whose fileId matches this test's file.
        for (JsonNode file : call("fl-preview", "FilePreviewRpcService", "loadData")) {
            listed = file.get("fileId").asLong() == fileId ? file : listed;
        }
        assertEquals("preview.txt text/plain txt false", describe(List.of(listed)));
        assertEquals("see me", new String(Base64.getDecoder().decode(listed.get("fileContent").asText())));
        // deleteFile must answer 200 and remove the row, which is then counted as zero.
        assertEquals(200, host.rpc("fl-preview", "FilePreviewRpcService", "deleteFile", "", fileId).status);
        assertEquals("0", TestHost.row("select count(*) from fields_file where id = " + fileId));
    }

    @Test
    void aFileOfATypeTikaCannotNameAnswersTheBundleError() throws Exception {
        // The save itself succeeds; the failure shows only when listing, where the type of these
        // bytes cannot be recognised.
        long id = save(null, files(file(null, "odd.bin", "REFUSED!".getBytes())));
        TestHost.Response refused = host.rpc("fl-files", "FileUploadRpcService", "loadDataByKeyValue", "", id);
        // Deleted before the assertions run, so a failing assertion cannot leave this file behind
        // for the preview test, which lists every file.
        TestHost.sql("delete from fields_file where person_id = " + id);
        assertEquals(400, refused.status);
        assertEquals("The type of the file could not be recognised", refused.json().get("message").asText());
    }

    @Test
    void linkFieldIsSavedWithTheFormAndReadBackByKeyAndByIds() throws Exception {
        // Saved in the order 23, 21; linkedTags reads them back sorted by tag_id.
        long id = save(null, new FieldData("fl-tags", List.of(23, 21)));
        assertEquals(List.of(21L, 23L), linkedTags(id));
        // Each row holds row_uid plus columns prefixed with a table alias, here t$name.
        assertEquals("[{\"row_uid\":21,\"t$name\":\"Blue\"},{\"row_uid\":23,\"t$name\":\"Red\"}]",
                call("fl-tags", "LinkFieldRpcService", "loadDataByKeyValue", id).get("rows").toString());
        assertEquals("[{\"row_uid\":22,\"t$name\":\"Green\"}]",
                call("fl-tags", "LinkFieldRpcService", "loadRows", (Object) new Object[] {22}).get("rows").toString());
        JsonNode loaded = call("fl-form", "FormRpcService", "loadDataById", String.valueOf(id));
        // On form load the link field's value is the person id, not the list of tags.
        assertTrue(loaded.toString().contains("{\"componentGuid\":\"fl-tags\",\"value\":" + id + "}"), loaded.toString());
        assertEquals("[23,22,21]", call("fl-defaults", "DefaultValueLoaderRpcServiceV2", "loadFieldDefaultValues",
                List.of("fl-tags")).get(0).get("value").toString());
    }

    @Test
    void linkFieldRowsJoinATableOnceThroughATwoColumnKey() throws Exception {
        // fields_tag_info is keyed on tag_id and tag_name, so joining on both columns yields only
        // the Green row (note grass), not the Lime row that shares tag_id 22.
        assertEquals("[{\"row_uid\":22,\"i$note\":\"grass\",\"t$name\":\"Green\"}]",
                call("fl-tags-info", "LinkFieldRpcService", "loadRows", (Object) new Object[] {22}).get("rows").toString());
    }

    @Test
    void linkTableSaveKeepsSentIdsInsertsNewOnesAndDeletesTheRest() throws Exception {
        // With 21 and 22 saved and then 22 and 23 sent, 22 stays, 23 is inserted and 21 is
        // deleted; a null value afterwards removes every link.
        long id = save(null, new FieldData("fl-tags", List.of(21, 22)));
        save(id, new FieldData("fl-tags", List.of(22, 23)));
        assertEquals(List.of(22L, 23L), linkedTags(id));
        save(id, new FieldData("fl-tags", null));
        assertEquals(List.of(), linkedTags(id));
    }

    /**
     * Adds fl-name as Ann to every save. A null id creates a record and any other id updates it;
     * the answer body is the record id as a JSON number.
     */
    private static long save(Long id, FieldData... fields) throws Exception {
        List<FieldData> data = new ArrayList<>(List.of(fields));
        data.add(new FieldData("fl-name", "Ann"));
        TestHost.Response saved = host.rpc("fl-form", "FormRpcService", "saveFormData", "",
                id == null ? null : String.valueOf(id), data);
        assertEquals(200, saved.status, saved.body);
        return saved.json().asLong();
    }

    @SafeVarargs
    private static FieldData files(Map<String, Object>... files) {
        return new FieldData("fl-files", List.of(files));
    }

    private static Map<String, Object> file(Long id, String name, byte[] content) {
        // HashMap rather than Map.of, because fileId may be null and Map.of rejects null values.
        Map<String, Object> file = new HashMap<>();
        file.put("fileId", id);
        file.put("fileName", name);
        file.put("fileContent", Base64.getEncoder().encodeToString(content));
        return file;
    }

    private static JsonNode call(String guid, String script, String method, Object... args) throws Exception {
        TestHost.Response response = host.rpc(guid, script, method, "", args);
        // Any answer other than 200 fails the test, with the body as the message.
        assertEquals(200, response.status, response.body);
        return response.json();
    }

    private static String options(JsonNode models) {
        List<String> options = new ArrayList<>();
        models.forEach(model -> options.add(option(model)));
        return String.join("|", options);
    }

    private static String option(JsonNode model) {
        // id and valid are printed as JSON text, and a JSON null business id prints as null
        // through asText.
        return model.get("id") + " " + model.get("label").asText() + " " + model.get("dropDownLabel").asText()
                + " " + model.get("businessId").asText() + " " + model.get("valid");
    }

    private static String describe(Iterable<JsonNode> files) {
        List<String> described = new ArrayList<>();
        files.forEach(file -> described.add(file.get("fileName").asText() + " " + file.get("mimeType").asText()
                + " " + file.get("fileExtension").asText() + " " + file.get("isImage")));
        // Sorted so the comparison does not depend on the order in which files are answered.
        return String.join("|", described.stream().sorted().toList());
    }

    /**
     * Reads the links straight from the database, sorted by tag_id, to check what the saves wrote
     * without going through the RPC layer.
     */
    private static List<Long> linkedTags(long id) throws Exception {
        List<Long> tags = new ArrayList<>();
        try (Connection c = DriverManager.getConnection(TestHost.URL, TestHost.USER, TestHost.PASSWORD);
             ResultSet rs = c.createStatement().executeQuery(
                     "select tag_id from fields_person_tag where person_id = " + id + " order by tag_id")) {
            while (rs.next()) {
                tags.add(rs.getLong(1));
            }
        }
        return tags;
    }

}
