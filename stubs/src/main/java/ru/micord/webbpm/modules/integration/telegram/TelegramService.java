/* Stand-in for the platform's Telegram client: posts the message as a Bot API sendMessage call
   ({"chat_id", "text"}) to {telegram.api.url}/bot{telegram.bot.token}/sendMessage from the settings. */
package ru.micord.webbpm.modules.integration.telegram;

import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class TelegramService {

    @Value("${telegram.api.url:#{null}}")
    private String apiUrl;
    @Value("${telegram.bot.token:#{null}}")
    private String token;

    /** Sends the text to the chat; answers the sent message (the Bot API's "result"). */
    public JsonNode sendMessage(String chatId, String text) {
        if (apiUrl == null || token == null) {
            throw new IllegalStateException("Telegram is not configured: set telegram.api.url and telegram.bot.token");
        }
        Map<String, String> message = new HashMap<>();
        message.put("chat_id", chatId);
        message.put("text", text);
        JsonNode answer = new RestTemplate().postForObject(apiUrl + "/bot" + token + "/sendMessage", message, JsonNode.class);
        return answer == null ? null : answer.get("result");
    }
}
