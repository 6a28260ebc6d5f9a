/*
 * Sends one Telegram message as a BPMN task step. The configured chat id and the message text each
 * go through the variable service's replaceBpmnVariables, and the Telegram service then sends the
 * processed text to the processed chat id.
 */
package bpmn.handler.telegram;

import org.springframework.beans.factory.annotation.Autowired;

import ru.cg.webbpm.modules.bpmn.beans.handler.TaskHandler;
import ru.cg.webbpm.modules.bpmn.workflow.api.service.VariableService;
import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;
import ru.micord.webbpm.modules.integration.telegram.TelegramService;

public class TelegramHandler implements TaskHandler {

    @NotNull
    public String chatId;
    @NotNull
    public String message;

    @Autowired
    private VariableService variableService;
    @Autowired
    private TelegramService telegramService;

    @Override
    public void executeHandler() {
        // The chat id gets the same variable replacement as the message, not only the text.
        var chatIdProcessed = variableService.replaceBpmnVariables(chatId);
        var messageProcessed = variableService.replaceBpmnVariables(message);
        telegramService.sendMessage(chatIdProcessed, messageProcessed);
    }
}
