package service.email;

import bpmn.handler.common.SmtpConfiguration;
import bpmn.handler.email_handler.EmailListener;

/**
 * Two ways to send mail: one with an explicit SMTP configuration and listeners, one relying only
 * on the session.
 */
public interface EmailService {

    /**
     * Sends message according to given email settings using given smtp configuration,
     * notifying listeners before and after sending.
     *
     * @param emailSettings - settings for sending email.
     * @param smtpConfiguration - smtp configuration.
     * @param listeners - array of listeners regarding to specific handler, sending message.
     */
    void sendEmail(EmailSettings emailSettings,
                   SmtpConfiguration smtpConfiguration,
                   EmailListener[] listeners);

    /**
     * Sends message regarding this {@link EmailSettings}
     *
     * @param emailSettings - configuration of the message
     */
    void sendEmail(EmailSettings emailSettings);
}
