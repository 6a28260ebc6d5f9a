/*
 * Builds a JavaMail Session for SMTP from an SmtpConfiguration. STARTTLS and authentication are
 * always requested, and connect and read timeouts are both five seconds. When the configuration is
 * secured, an SSL socket factory is bound to the same port with no plain fallback. Login and
 * password are read from the configuration only when the session asks its Authenticator for them.
 */
package bpmn.handler.common;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

/**
 * Session factory
 */
public class SessionBySmtp {

	private static final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";
	/**
	 * Milliseconds, as JavaMail reads both timeout properties.
	 */
	private static final int TIMEOUT = 5000;

	public Session createSession(SmtpConfiguration smtpConfiguration) {
		return createSession(smtpConfiguration, false);
	}

	public Session createSession(SmtpConfiguration smtpConfiguration, boolean debug) {
		final Properties props = new Properties();
		props.setProperty("mail.smtp.host", smtpConfiguration.host);
		props.setProperty("mail.smtp.starttls.enable", Boolean.toString(true));
		props.setProperty("mail.smtp.port", String.valueOf(smtpConfiguration.port));
		props.setProperty("mail.smtp.auth", Boolean.toString(true));
		props.setProperty("mail.smtp.connectiontimeout", Integer.toString(TIMEOUT));
		props.setProperty("mail.smtp.timeout", Integer.toString(TIMEOUT));
		props.setProperty("mail.debug", Boolean.toString(debug));
		// False lets closing the transport return without waiting for the server's reply to QUIT.
		props.setProperty("mail.smtp.quitwait", Boolean.toString(false));

		if (smtpConfiguration.isSecured) {
			props.setProperty("mail.smtp.socketFactory.class", SSL_FACTORY);
			props.setProperty("mail.smtp.socketFactory.fallback", Boolean.toString(false));
			props.setProperty("mail.smtp.socketFactory.port", String.valueOf(smtpConfiguration.port));
		}
		return Session.getInstance(props,
				new Authenticator() {

					@Override
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(smtpConfiguration.login, smtpConfiguration.password);
					}
				});
	}
}
