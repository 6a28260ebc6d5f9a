/*
 * Runs a loopback server that imitates the Bot API's sendMessage. It accepts only requests on the
 * path built from token 123:abc whose chat_id is not "blocked", and refuses the rest with 403 and
 * ok false. Accepted messages are collected in received. Each test runs process http_telegram in a
 * host whose telegram settings point at this server.
 */
package jobs.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.web.client.HttpClientErrorException;

import ru.cg.webbpm.modules.bpmn.beans.variable.BpmnVariableForSave;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.ProcessService;
import support.TestHost;

/** H9: TelegramHandler as a process step, sending to a local Bot-API-style server. */
class TelegramHandlerTest {

    static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Shared by both tests; refused messages are never added, so index 0 is the first accepted
     * message whichever test runs first.
     */
    static final List<JsonNode> received = new ArrayList<>();
    static HttpServer bot;
    static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        bot = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bot.createContext("/", exchange -> {
            JsonNode message = MAPPER.readTree(exchange.getRequestBody());
            // A wrong token path or the chat "blocked" counts as unknown.
            boolean known = exchange.getRequestURI().getPath().equals("/bot123:abc/sendMessage")
                    && !message.get("chat_id").asText().equals("blocked");
            ObjectNode answer = MAPPER.createObjectNode().put("ok", known);
            if (known) {
                received.add(message);
                // message_id is the count of accepted messages, so the first accepted message gets
                // 1.
                answer.putObject("result").put("message_id", received.size()).put("text", message.get("text").asText())
                        .putObject("chat").put("id", message.get("chat_id").asText());
            } else {
                answer.put("error_code", 403).put("description", "Forbidden: bot was blocked by the user");
            }
            byte[] out = MAPPER.writeValueAsBytes(answer);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The 403 makes the handler's RestTemplate throw HttpClientErrorException.Forbidden,
            // which fails the step.
            exchange.sendResponseHeaders(known ? 200 : 403, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        bot.start();
        // The token set here must match the "/bot123:abc" segment the server checks, or every send
        // is refused.
        host = TestHost.start("bpmn.process.file", "src/test/resources/processes/http.json",
                "telegram.api.url", "http://localhost:" + bot.getAddress().getPort(), "telegram.bot.token", "123:abc");
    }

    @AfterAll
    static void stop() throws Exception {
        host.close();
        bot.stop(0);
    }

    /**
     * Runs http_telegram with the target chat and order A-7.
     */
    static void send(String chat) {
        host.host.getContext().getBean(ProcessService.class).executeProcess("http_telegram",
                List.of(new BpmnVariableForSave("chat", chat), new BpmnVariableForSave("order", "A-7")));
    }

    @Test
    void sendsTheMessageWithVariablesReplaced() throws Exception {
        send("-1001");
        // The text shows the order variable filled into the process's message template.
        assertEquals(MAPPER.readTree("{\"chat_id\":\"-1001\",\"text\":\"Order A-7 is ready\"}"), received.get(0));
    }

    @Test
    void refusedMessageFailsTheStep() {
        assertThrows(HttpClientErrorException.Forbidden.class, () -> send("blocked"));
    }
}
