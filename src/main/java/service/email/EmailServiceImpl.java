/*
 * Sends email through JavaMail Transport in two ways. The simple path builds a UTF-8 multipart
 * message with Spring's MimeMessageHelper and takes the sender from the session's mail.from
 * property. The full path takes the sender from SmtpConfiguration, expands each To, CC and BCC
 * entry into addresses through VariableService, and substitutes BPMN variables into the subject
 * and body. It also attaches files and notifies listeners around Transport.send. The bean is
 * registered only when BpmnEnabledCondition matches. Failures become RuntimeException in the
 * simple path and EmailException in the full one.
 */
package service.email;

import bpmn.BpmnEnabledCondition;
import bpmn.handler.common.SmtpConfiguration;
import bpmn.handler.email_handler.Attachment;
import bpmn.handler.email_handler.AttachmentModel;
import bpmn.handler.email_handler.EmailEvent;
import bpmn.handler.email_handler.EmailException;
import bpmn.handler.email_handler.EmailListener;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Conditional;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

import ru.cg.webbpm.modules.bpmn.workflow.api.service.VariableService;

@Service
@Conditional(BpmnEnabledCondition.class)
public class EmailServiceImpl implements EmailService {

    private static final Logger LOGGER = LoggerFactory.getLogger(EmailServiceImpl.class);

    /**
     * Turns on debugLog output. Defaults to false.
     */
    @Value("${webbpm.email.debug:false}")
    private boolean debug;

    @Autowired
    private VariableService variableService;

    @Override
    public void sendEmail(EmailSettings emailSettings,
                          SmtpConfiguration smtpConfiguration,
                          EmailListener[] listeners) {
        sendMessage(emailSettings, smtpConfiguration, listeners);
    }

    @Override
    public void sendEmail(EmailSettings emailSettings) {
        // The simple path does not resolve variables or addresses: subject, body and recipients
        // are sent as given.
        MimeMessage message = new MimeMessage(emailSettings.getSession());
        MimeMessageHelper helper = null;
        try {
            // Passing true makes the helper build a multipart message. UTF-8 is used for the text.
            helper = new MimeMessageHelper(message, true, "UTF-8");
            helper.setFrom(emailSettings.getSession().getProperty("mail.from"));
            helper.setTo(emailSettings.getTo());
            helper.setSubject(emailSettings.getSubject());
            // Here the isHtml flag chooses HTML or plain text. The full path instead detects HTML
            // from the body itself.
            helper.setText(emailSettings.getBody(), emailSettings.isHtml());

            Transport.send(message);
        } catch (MessagingException e) {
            throw new RuntimeException("Failed to send email", e);
        }
    }

    private void sendMessage(EmailSettings emailSettings,
                             SmtpConfiguration smtpConfiguration,
                             EmailListener[] listeners) {
        debugLog("Sending message: ", smtpConfiguration, emailSettings);
        // The event holds the raw recipient entries, subject and body before any variables are
        // replaced. To, copy and hiddenCopy must all be non-null here and in setHeaders, because
        // Arrays.asList and the loops read them directly.
        EmailEvent event = new EmailEvent(
                smtpConfiguration.from,
                Arrays.asList(emailSettings.getTo()),
                Arrays.asList(emailSettings.getCopy()),
                Arrays.asList(emailSettings.getHiddenCopy()),
                emailSettings.getSubject(),
                emailSettings.getBody()
        );
        // The whole message is built before any listener runs. If building fails, no listener is
        // notified.
        Message message = new MimeMessage(emailSettings.getSession());
        try {
            setHeaders(message, smtpConfiguration, emailSettings);
            setSubject(message, emailSettings);
            setContent(message, emailSettings);
        } catch (MessagingException e) {
            debugLog("Error setting email options:", smtpConfiguration, emailSettings);
            throw new EmailException("Something went wrong while setting email options", e);
        }

        // beforeSending fires only once the message is fully built. afterSending fires only if
        // Transport.send succeeds; a send failure throws EmailException and skips it.
        Arrays.asList(listeners).forEach(listener -> listener.beforeSending(event));
        try {
            Transport.send(message);
        } catch (MessagingException e) {
            debugLog("Error sending message:", smtpConfiguration, emailSettings);
            throw new EmailException("Something went wrong while sending message", e);
        }
        Arrays.asList(listeners).forEach(listener -> listener.afterSending(event));
        debugLog("Message sent successfully: ", smtpConfiguration, emailSettings);
    }

    /**
     * Logs at INFO level, not DEBUG, and includes the full body, but only when the debug property
     * is true.
     */
    private void debugLog(String additionalInfo, SmtpConfiguration smtpConfiguration, EmailSettings emailSettings) {
        if (debug) {
            LOGGER.info(additionalInfo);
            LOGGER.info("FROM = " + smtpConfiguration.from);
            LOGGER.info("TO = " + Arrays.toString(emailSettings.getTo()));
            LOGGER.info("COPY = " + Arrays.toString(emailSettings.getCopy()));
            LOGGER.info("HIDDEN COPY = " + Arrays.toString(emailSettings.getHiddenCopy()));
            LOGGER.info("SUBJECT = " + emailSettings.getSubject());
            LOGGER.info("BODY = " + emailSettings.getBody());
        }
    }

    private void setHeaders(Message message,
                            SmtpConfiguration smtpConfiguration,
                            EmailSettings emailSettings
    ) throws MessagingException {
        InternetAddress internetAddress;
        try {
            // The sender's display name is encoded as UTF-8. The UnsupportedEncodingException is
            // wrapped so that callers only handle MessagingException.
            internetAddress = new InternetAddress(smtpConfiguration.from, smtpConfiguration.senderName, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            throw new MessagingException("Something goes wrong while constructing sender internet address", e);
        }
        message.setFrom(internetAddress);

        for (String address : emailSettings.getTo()) {
            // VariableService resolves each configured entry into zero or more addresses, split by
            // the address delimiter.
            List<String> emailAddresses = variableService.getAddresses(address, emailSettings.getAddressArrayDelimiter());
            for (String emailAddress : emailAddresses) {
                // An invalid address throws AddressException, a MessagingException, which
                // sendMessage turns into EmailException.
                message.addRecipient(Message.RecipientType.TO, new InternetAddress(emailAddress));
            }
        }

        for (String ccUser : emailSettings.getCopy()) {
            List<String> emailAddresses = variableService.getAddresses(ccUser, emailSettings.getAddressArrayDelimiter());
            for (String emailAddress : emailAddresses) {
                message.addRecipient(Message.RecipientType.CC, new InternetAddress(emailAddress));
            }
        }

        for (String bccUser : emailSettings.getHiddenCopy()) {
            List<String> emailAddresses = variableService.getAddresses(bccUser, emailSettings.getAddressArrayDelimiter());
            for (String emailAddress : emailAddresses) {
                message.addRecipient(Message.RecipientType.BCC, new InternetAddress(emailAddress));
            }
        }
    }

    private void setSubject(Message message, EmailSettings emailSettings) throws MessagingException {
        // The subject is resolved with the body delimiter, not the address delimiter.
        message.setSubject(variableService.replaceBpmnVariables(emailSettings.getSubject(), emailSettings.getBodyArrayDelimiter()));
    }

    private void setContent(Message message, EmailSettings emailSettings) throws MessagingException {
        Multipart content = new MimeMultipart();
        setBody(content, emailSettings.getBody(), emailSettings.getBodyArrayDelimiter());
        // Prebuilt attachment models take precedence. If they are null, the raw attachments are
        // converted instead, and null attachments give an empty list.
        setAttachments(content, emailSettings.getAttachmentModels() != null ? emailSettings.getAttachmentModels()
                : getAttachmentModels(emailSettings.getAttachments()));
        message.setContent(content);
    }

    private void setBody(Multipart content, String body, String bodyArrayDelimiter) throws MessagingException {
        // The text part is always added first, so attachments follow it in the multipart.
        MimeBodyPart htmlPart = new MimeBodyPart();
        // HTML is detected from the raw body, before variables are replaced. For example, "
        // <HTML><body>" is sent as text/html, while "<p>hi</p>" is sent as plain text.
        if (isHtmlMessage(body)) {
            htmlPart.setContent(variableService.replaceBpmnVariables(body, bodyArrayDelimiter), "text/html; charset=UTF-8");
        } else {
            htmlPart.setText(variableService.replaceBpmnVariables(body, bodyArrayDelimiter), StandardCharsets.UTF_8.name());
        }
        content.addBodyPart(htmlPart);
    }

    private boolean isHtmlMessage(String body) {
        if (body == null) return false;
        String trimmedBody = body.trim();
        // The length check avoids a substring failure on short bodies such as "<ht", which are
        // treated as plain text.
        return trimmedBody.length() >= "<html".length()
                && "<html".equalsIgnoreCase(trimmedBody.substring(0, "<html".length()));
    }

    private void setAttachments(Multipart content, List<AttachmentModel> attachmentModels) throws MessagingException {
        for (AttachmentModel attachmentModel : attachmentModels) {
            String fileName = attachmentModel.getFileName();
            // check for name of attached file
            if (StringUtils.isEmpty(fileName)) {
                LOGGER.warn("Name of attached file is empty or null");
                // Skipped attachments only log a warning; the message is still sent without them.
                continue;
            }
            // check for body (content) of attached file
            byte[] fileContent = attachmentModel.getFileContent();
            // Empty content is skipped as well as null, so zero-byte files are never attached.
            if (fileContent == null || fileContent.length == 0) {
                LOGGER.warn("Content of attached file {} is empty or null", fileName);
                continue;
            }

            content.addBodyPart(createAttachmentBodyPart(attachmentModel));
        }
    }

    /**
     * Protected so subclasses can override it. Each Attachment is wrapped in an AttachmentModel,
     * keeping the array order.
     */
    protected List<AttachmentModel> getAttachmentModels(Attachment[] attachments) {
        if (attachments == null) {
            return Collections.emptyList();
        }
        return Arrays.stream(attachments)
                .map(AttachmentModel::new)
                .collect(Collectors.toList());
    }

    private MimeBodyPart createAttachmentBodyPart(AttachmentModel attachmentModel) throws MessagingException {
        MimeBodyPart attachmentBodyPart = new MimeBodyPart();
        // The attachment's file type is used as the MIME content type of the data source.
        ByteArrayDataSource source = new ByteArrayDataSource(
                attachmentModel.getFileContent(),
                attachmentModel.getFileType()
        );
        attachmentBodyPart.setDataHandler(new DataHandler(source));
        attachmentBodyPart.setFileName(attachmentModel.getFileName());
        return attachmentBodyPart;
    }
}
