/*
 * Starts example.Host on a free port against the test database and drives it the way a browser
 * would: rpc serializes the arguments as a JSON array and posts them, then wraps the status and
 * body in a Response. The database coordinates come from system properties or environment
 * variables, with local defaults. The static sql and row helpers open a connection of their own on
 * each call, independent of the host. close stops the host.
 */
package support;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import example.Host;

/**
 * Starts the host the README starts, on a free port and the test database, and calls it over HTTP.
 */
public final class TestHost implements AutoCloseable {

    /**
     * env looks at the system property first, then the environment variable, and treats an empty
     * value as unset; for example, no PGHOST and no PGPORT give localhost:5432.
     */
    public static final String URL = "jdbc:postgresql://" + env("PGHOST", "localhost") + ":" + env("PGPORT", "5432")
            + "/" + env("PGDATABASE", "webbpm_test");
    public static final String USER = env("PGUSER", "postgres");
    public static final String PASSWORD = env("PGPASSWORD", "postgres");

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final HttpClient client = HttpClient.newHttpClient();
    public final Host host;

    private TestHost(Host host) {
        this.host = host;
    }

    /** Settings as in example/host.properties, with the test database; pairs of key and value follow. */
    public static TestHost start(String... settings) throws Exception {
        Properties properties = new Properties();
        // Port 0 leaves the choice of port to the host; send later asks the host for the actual
        // port.
        properties.setProperty("http.port", "0");
        properties.setProperty("db.url", URL);
        properties.setProperty("db.user", USER);
        properties.setProperty("db.password", PASSWORD);
        // The host acts as "admin", which is the signatory the signing tests expect.
        properties.setProperty("user.login", "admin");
        // Caller pairs are applied after the defaults, so they may override them; an odd count
        // fails on the missing value.
        for (int i = 0; i < settings.length; i += 2) {
            properties.setProperty(settings[i], settings[i + 1]);
        }
        return new TestHost(Host.start(properties));
    }

    /** Runs SQL statements on the test database. */
    public static void sql(String... statements) throws SQLException {
        // A fresh connection runs in JDBC's default auto-commit mode, so each statement is
        // committed as it runs, in order. A failing statement stops the rest but keeps the earlier
        // ones.
        try (Connection connection = DriverManager.getConnection(URL, USER, PASSWORD);
             Statement statement = connection.createStatement()) {
            for (String s : statements) {
                statement.execute(s);
            }
        }
    }

    /** The first row of a query, its columns joined by "|". */
    public static String row(String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection(URL, USER, PASSWORD);
             ResultSet rs = connection.createStatement().executeQuery(sql)) {
            rs.next();
            List<String> values = new ArrayList<>();
            // JDBC columns start at 1; a SQL null joins as the text "null".
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                values.add(rs.getString(i));
            }
            return String.join("|", values);
        }
    }

    /** POST /rpc/{guid}/{script}/{method}; query is "" or "?processInstanceId=..". */
    public Response rpc(String guid, String script, String method, String query, Object... args) throws Exception {
        // Each argument becomes one element of the JSON array. For example, a Long[] {1L} passed
        // as a single argument is sent as [[1]]. The query is appended after the method name.
        return send("POST", "/rpc/" + guid + "/" + script + "/" + method + query, MAPPER.writeValueAsString(args));
    }

    public Response send(String httpMethod, String path, String json) throws Exception {
        // A null json sends the request without a body.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + host.getPort() + path))
                .header("Content-Type", "application/json")
                .method(httpMethod, json == null ? HttpRequest.BodyPublishers.noBody()
                        : HttpRequest.BodyPublishers.ofString(json))
                .build();
        // Blocks until the reply arrives; an error status such as 400 or 500 is returned in the
        // Response, not thrown.
        HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
        return new Response(response.statusCode(), response.body());
    }

    @Override
    public void close() throws Exception {
        host.close();
    }

    private static String env(String name, String fallback) {
        String value = System.getProperty(name, System.getenv(name));
        return value == null || value.isEmpty() ? fallback : value;
    }

    public static final class Response {
        public final int status;
        public final String body;

        Response(int status, String body) {
            this.status = status;
            this.body = body;
        }

        /**
         * The body is parsed again on every call.
         */
        public JsonNode json() throws Exception {
            return MAPPER.readTree(body);
        }

        @Override
        public String toString() {
            return status + " " + body;
        }
    }
}
