package bpmn.handler.common;

/**
 * SMTP server connection, filled from a JNDI resource
 */
public class SmtpConfiguration {

	public String host;
	/**
	 * A primitive, so a port that is never set reads as 0.
	 */
	public int port;
	public String login;
	public String password;
	/**
	 * SSL on the connection from the start, on the same port.
	 */
	public boolean isSecured;
	public String from;
	public String senderName;

	/**
	 * Logged when mail debug is on, so the password is left out.
	 */
	@Override
	public String toString() {
		// A new field can be added here, but the password must stay out.
		return "SmtpConfiguration{host='" + host + "', port=" + port + ", login='" + login + "', isSecured=" + isSecured
				+ ", from='" + from + "', senderName='" + senderName + "'}";
	}
}
