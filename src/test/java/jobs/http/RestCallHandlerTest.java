/*
 * Runs a loopback HTTP server that answers each request with a JSON echo of its method, path,
 * Authorization, Cookie, X-Trace and Content-Type headers and its body. The tests then run
 * processes http_rest and http_rest_call in one host and check both what the handler sent and what
 * it stored in process variables. Some requests get special answers: /fail returns 500, /array
 * returns a JSON array, /slow is held for 2.5 s, and a DELETE gets 204 with no body. The server
 * starts before the host and stops after it.
 */
package jobs.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.ProcessService;
import support.TestHost;

/** H5: RestCallHandler steps of a process, run by the engine in the host, calling a local HTTP server. */
class RestCallHandlerTest {

    static final ObjectMapper MAPPER = new ObjectMapper();
    static HttpServer target;
    static TestHost host;
    static String base;

    @BeforeAll
    static void start() throws Exception {
        // Bound to loopback only; port 0 picks a free port and backlog 0 takes the system default.
        target = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        target.createContext("/", exchange -> {
            String path = exchange.getRequestURI().toString();
            byte[] in = exchange.getRequestBody().readAllBytes();
            // For example, POST /orders gets 201, GET /orders?name=ann gets 200, and any method on
            // /fail gets 500.
            int status = path.equals("/fail") ? 500 : exchange.getRequestMethod().equals("POST") ? 201 : 200;
            // Map.of rejects null values, so String.valueOf turns an absent header into the text
            // "null", and an empty body becomes "none".
            Object answer = Map.of("method", exchange.getRequestMethod(), "path", path,
                    "auth", String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")),
                    "cookie", String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")),
                    "trace", String.valueOf(exchange.getRequestHeaders().getFirst("X-Trace")),
                    "type", String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")),
                    "body", in.length == 0 ? "none" : MAPPER.readTree(in));
            // Replaces the echo with a one-element list, so the handler's handling of an array
            // answer can be checked.
            if (path.equals("/array")) {
                answer = List.of(Map.of("name", "x"));
            } else if (path.equals("/slow")) {
                try {
                    // The test expects a call to /slow to end in ResourceAccessException, so this
                    // delay has to outlast the timeout the process uses.
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, then the echo is still sent.
                    Thread.currentThread().interrupt();
                }
            }
            byte[] out = MAPPER.writeValueAsBytes(answer);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // A length of -1 tells HttpServer there is no body, as a 204 needs; the write below
            // then sends zero bytes.
            exchange.sendResponseHeaders(exchange.getRequestMethod().equals("DELETE") ? 204 : status,
                    exchange.getRequestMethod().equals("DELETE") ? -1 : out.length);
            exchange.getResponseBody().write(exchange.getRequestMethod().equals("DELETE") ? new byte[0] : out);
            exchange.close();
        });
        // A cached pool lets the slow request run alongside the others instead of on the server's
        // single dispatcher thread.
        target.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        target.start();
        // The server is bound to the loopback address and is reached here as localhost; the
        // process gets this as its "base" variable.
        base = "http://localhost:" + target.getAddress().getPort();
        host = TestHost.start("bpmn.process.file", "src/test/resources/processes/http.json");
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
        target.stop(0);
    }

    /**
     * Takes the variables as alternating name/value pairs; names must be Strings and the count
     * must be even, or the cast or index fails.
     */
    static Map<String, Object> run(String process, Object... variables) {
        List<BpmnVariableForSave> list = new java.util.ArrayList<>();
        for (int i = 0; i < variables.length; i += 2) {
            list.add(new BpmnVariableForSave((String) variables[i], variables[i + 1]));
        }
        return host.host.getContext().getBean(ProcessService.class).executeProcess(process, list);
    }

    @Test
    void everyMethodAndBodyType() throws Exception {
        // A single run of http_rest makes all five calls (POST, PUT, manual body, GET, DELETE) and
        // stores each answer and status in its own variables.
        Map<String, Object> vars = run("http_rest", "base", base, "who", "ann");

        JsonNode object = MAPPER.readTree((String) vars.get("objectResult"));
        assertEquals("POST", object.get("method").asText());
        assertEquals("/orders", object.get("path").asText());
        assertEquals("Basic YXBpOnB3", object.get("auth").asText());
        assertEquals("session=s1; lang=ann", object.get("cookie").asText());
        assertEquals("t-ann", object.get("trace").asText());
        assertEquals("application/json", object.get("type").asText());
        // The body came from the process's object body; the size goes out as the string "2".
        assertEquals(MAPPER.readTree("{\"name\":\"ann\",\"size\":\"2\"}"), object.get("body"));
        assertEquals(201, vars.get("objectStatus"));
        assertEquals("ann", vars.get("echoedName"));

        JsonNode array = MAPPER.readTree((String) vars.get("arrayResult"));
        assertEquals("PUT", array.get("method").asText());
        assertEquals(MAPPER.readTree("[\"a\",\"ann\"]"), array.get("body"));
        assertEquals(200, vars.get("arrayStatus"));

        JsonNode manual = MAPPER.readTree((String) vars.get("manualResult"));
        // In the manual body, 3 stays a JSON number, and the process reads it back into manualSize
        // as the Integer 3.
        assertEquals(MAPPER.readTree("{\"who\":\"ann\",\"sizes\":{\"size\":3}}"), manual.get("body"));
        assertEquals(3, vars.get("manualSize"));

        JsonNode get = MAPPER.readTree((String) vars.get("getResult"));
        // The name travels as a query parameter and the GET has no body, so the echo shows "none".
        assertEquals("/orders?name=ann", get.get("path").asText());
        assertEquals("none", get.get("body").asText());
        assertEquals(200, vars.get("getStatus"));

        assertEquals(204, vars.get("deleteStatus"));
        // The 204 answer has no body, so deleteBody stays null while deleteStatus holds the code.
        assertNull(vars.get("deleteBody"));
    }

    @Test
    void arrayAnswerErrorStatusAndTimeout() {
        // The array answer is stored whole as JSON text, and sub stays null.
        Map<String, Object> vars = run("http_rest_call", "url", base + "/array");
        assertEquals("[{\"name\":\"x\"}]", vars.get("result"));
        assertEquals(200, vars.get("status"));
        assertNull(vars.get("sub"));

        // The server's 500 surfaces from executeProcess as Spring's InternalServerError, so the
        // step fails instead of storing the status.
        assertThrows(HttpServerErrorException.InternalServerError.class, () -> run("http_rest_call", "url", base + "/fail"));
        assertThrows(ResourceAccessException.class, () -> run("http_rest_call", "url", base + "/slow"));
    }
}
