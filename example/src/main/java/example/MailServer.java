package example;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * The SMTP server of a run: when the setting mail.server.port is given, a GreenMail SMTP server on
 * that port of this machine that takes any login and keeps the mail in memory.
 */
@Component
public class MailServer {

    private final Environment env;
    private GreenMail greenMail;

    public MailServer(Environment env) {
        this.env = env;
    }

    @PostConstruct
    public void start() {
        String port = env.getProperty("mail.server.port");
        // Without mail.server.port, or with a blank value, no server starts and stop() has nothing
        // to stop.
        if (port != null && !port.isBlank()) {
            // Listens on localhost only. With authentication disabled, any login is accepted.
            greenMail = new GreenMail(new ServerSetup(Integer.parseInt(port.trim()), "localhost", ServerSetup.PROTOCOL_SMTP))
                    .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
            greenMail.start();
        }
    }

    @PreDestroy
    public void stop() {
        if (greenMail != null) {
            greenMail.stop();
        }
    }
}
