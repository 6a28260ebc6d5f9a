/*
 * Starts one host for the whole class over an empty address_place table, then drives the address
 * RPC services for the fias, fias-short, gar and house components. Search results are compared as
 * ordered label lists. The last test inserts rows whose ids come from a gar search and from
 * SOVETSKAYA, then checks the rendered grid rows and the CSV export against the same texts.
 */
package jobs.address;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.TestHost;

/**
 * F15: address lookups through AddressRpcService over the example's address data file, and a grid whose
 * address columns (address_place) show their ids as address text through the address formatters.
 */
class AddressJobsTest {

    /**
     * Street id used across the tests: looked up directly, used as the parent in the house lookup
     * and stored in a grid row.
     */
    static final String SOVETSKAYA = "458a28eb-9444-4d83-a807-7668f5009956";
    static final String TVER = "Тверская область, город Тверь, ";
    static TestHost host;

    /**
     * Recreates address_place before the host starts, so each run begins with an empty table.
     */
    @BeforeAll
    static void start() throws Exception {
        TestHost.sql("drop table if exists address_place",
                "create table address_place (id serial primary key, name text, fias_id text, gar_id text)");
        host = TestHost.start("pages", "src/test/resources/pages/address.json",
                "address.data.file", "example/addresses.json");
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
    }

    /**
     * Fails with the body shown unless the status is 200, then collects each addressModels label
     * in response order, so list equality also checks order.
     */
    static List<String> labels(TestHost.Response response) throws Exception {
        assertEquals(200, response.status, response.body);
        List<String> labels = new ArrayList<>();
        response.json().get("addressModels").forEach(m -> labels.add(m.get("label").asText()));
        return labels;
    }

    @Test
    void fiasFindsAddressesByTextAndLevelAndOneById() throws Exception {
        // The same text returns three streets from the historical search but only two from the
        // actual one, so Миллионная is present only historically.
        assertEquals(List.of(TVER + "улица Советская", TVER + "улица Миллионная", TVER + "улица Трёхсвятская"),
                labels(host.rpc("fias", "AddressRpcService", "loadHistoricalAddresses", "", "тверь ул", "ADMINISTRATIVE")));
        assertEquals(List.of(TVER + "улица Советская", TVER + "улица Трёхсвятская"),
                labels(host.rpc("fias", "AddressRpcService", "loadActualAddresses", "", "тверь ул", "ADMINISTRATIVE")));
        JsonNode one = host.rpc("fias", "AddressRpcService", "loadHistoricalAddress", "", SOVETSKAYA).json();
        assertEquals(SOVETSKAYA, one.get("id").asText());
        assertEquals(TVER + "улица Советская", one.get("label").asText());
        assertEquals("28401000000", one.get("okato").asText());
        assertEquals(7, one.get("level").asInt());
    }

    @Test
    void fiasKeepsToItsLevelsLimitAndAdministrativeTree() throws Exception {
        // The district is above the lowest level CITY; a municipal hierarchy only logs a warning.
        assertEquals(List.of("Тверская область, Калининский район, поселок Эммаус",
                        "Тверская область, Калининский район, поселок Эммаус, улица Центральная"),
                labels(host.rpc("fias", "AddressRpcService", "loadHistoricalAddresses", "", "калинин", "MUNICIPAL")));
        // fias-short reports a limit of 1 and returns a single abbreviated label.
        TestHost.Response grid = host.rpc("fias-short", "AddressRpcService", "loadHistoricalAddresses", "", "советская", "ADMINISTRATIVE");
        assertEquals(List.of("Тверская обл, г Тверь, ул Советская"), labels(grid));
        assertEquals(1, grid.json().get("limit").asInt());
        // An unknown id gives status 200 with an empty body, not an error.
        TestHost.Response unknown = host.rpc("fias", "AddressRpcService", "loadHistoricalAddress", "", "no-such-id");
        assertEquals(200, unknown.status);
        assertTrue(unknown.body.isEmpty(), unknown.body);
    }

    @Test
    void garFindsAddressesInEitherHierarchyAndRestoresThemFromTheirId() throws Exception {
        TestHost.Response municipal = host.rpc("gar", "AddressRpcService", "loadActualAddresses", "", "эммаус", "MUNICIPAL");
        assertEquals(List.of("Тверская область, Калининский муниципальный округ, поселок Эммаус"), labels(municipal));
        assertEquals(List.of("Тверская область, Калининский район, поселок Эммаус"),
                labels(host.rpc("gar", "AddressRpcService", "loadActualAddresses", "", "эммаус", "ADMINISTRATIVE")));
        // The id returned by the municipal search is fed back to the single lookup, which rebuilds
        // the same municipal address from it.
        String id = municipal.json().get("addressModels").get(0).get("id").asText();
        JsonNode one = host.rpc("gar", "AddressRpcService", "loadHistoricalAddress", "", id).json();
        assertEquals("Тверская область, Калининский муниципальный округ, поселок Эммаус", one.get("label").asText());
        assertEquals("28520000146", one.get("oktmo").asText());
        assertEquals(6, one.get("level").asInt());
        assertEquals("Калининский муниципальный округ", one.get("addressLevels").get("MUNICIPAL_DISTRICT").asText());
        // Gar ids are parsed as JSON, so text that is not JSON fails with an error status naming
        // the GarModel conversion.
        TestHost.Response malformed = host.rpc("gar", "AddressRpcService", "loadHistoricalAddress", "", "not json");
        assertTrue(malformed.status >= 400 && malformed.body.contains("Can not convert to GarModel"), malformed.toString());
    }

    @Test
    void fiasHousesBelowAStreet() throws Exception {
        // Houses come from the combo box service with the street id as parent and no filter, in
        // the order checked.
        JsonNode houses = host.rpc("house", "ComboBoxRpcService", "loadDataByParentValueWithFilter", "", SOVETSKAYA, null).json();
        assertEquals(2, houses.size());
        assertEquals("0b9171d1-b1d0-49dc-b18e-42a8edc19fd4", houses.get(0).get("id").asText());
        assertEquals("д. 1", houses.get(0).get("label").asText());
        assertEquals("д. 5", houses.get(1).get("label").asText());
    }

    @Test
    void gridShowsAddressTextInRowsAndExportAndTheBundleMessageForAnUnknownId() throws Exception {
        // The gar id comes from a live search; its single quotes are doubled so it can be inlined
        // into the SQL literal.
        String garId = host.rpc("gar", "AddressRpcService", "loadActualAddresses", "", "эммаус", "ADMINISTRATIVE")
                .json().at("/addressModels/0/id").asText();
        // Row 1 holds both known ids; row 2 holds an unknown fias id and a null gar id, covering
        // the message case and the null case.
        TestHost.sql("insert into address_place (name, fias_id, gar_id) values ('Office', '" + SOVETSKAYA + "', '"
                + garId.replace("'", "''") + "'), ('Store', 'no-such-id', null)");
        TestHost.Response grid = host.rpc("address-grid", "GridRpcService", "loadData", "", null, null, List.of(), List.of());
        assertEquals(200, grid.status, grid.body);
        JsonNode rows = grid.json().get("rows");
        assertEquals("Тверская обл, г Тверь, ул Советская", rows.at("/0/place$fias_id").asText());
        assertEquals("Тверская область, Калининский район, поселок Эммаус", rows.at("/0/place$gar_id").asText());
        // An unknown id shows the bundle message in place of an address, while a null id stays
        // JSON null.
        assertEquals("No address found for the id no-such-id", rows.at("/1/place$fias_id").asText());
        assertTrue(rows.at("/1/place$gar_id").isNull());

        // The export returns the CSV as Base64 in fileContent. records.get(1) is the first data
        // row after the header, and the null gar id becomes an empty cell.
        JsonNode csv = host.rpc("address-grid", "GridRpcService", "exportData", "", null, "CSV", List.of(), List.of()).json();
        List<CSVRecord> records = CSVFormat.DEFAULT.parse(new StringReader(new String(
                Base64.getDecoder().decode(csv.get("fileContent").asText())))).getRecords();
        assertEquals(List.of("Office", "Тверская обл, г Тверь, ул Советская",
                "Тверская область, Калининский район, поселок Эммаус"), records.get(1).toList());
        assertEquals(List.of("Store", "No address found for the id no-such-id", ""), records.get(2).toList());
    }
}
