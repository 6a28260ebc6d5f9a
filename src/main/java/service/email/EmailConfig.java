/*
 * Provides the javax.mail Session bean from an XML list of JNDI resources on the classpath. JAXB
 * unmarshals the file into JndiResources, and the entry whose name equals jndiName is turned into
 * an SmtpConfiguration. SessionBySmtp then builds the session, and the configured sender is stored
 * as its mail.from property. If no entry matches, the bean method returns null. IO and JAXB
 * failures are rethrown as RuntimeException.
 */
package service.email;

import bpmn.handler.common.SessionBySmtp;
import bpmn.handler.common.SmtpConfiguration;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.mail.Session;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ResourceLoader;

import ru.cg.webbpm.modules.jndi.beans.JndiResource;
import ru.cg.webbpm.modules.jndi.beans.JndiResources;
import ru.cg.webbpm.modules.jndi.inject.annotation.JndiFactory;

@Configuration
public class EmailConfig {

    private static final String JNDI_SOURCE = "classpath:config/jndi-resources.xml";

    /**
     * Resource name to look up. It falls back to the given default when mail.jndi.resource.name is
     * not set.
     */
    @Value("${mail.jndi.resource.name:java:comp/env/webbpm/testResource}")
    private String jndiName;

    @Autowired
    private ResourceLoader resourceLoader;

    @Bean
    public Session getSession() {
        Session session = null;
        // try-with-resources closes the stream whether parsing succeeds or fails.
        try (InputStream inputStream = resourceLoader.getResource(JNDI_SOURCE).getInputStream()) {
            JAXBContext jaxbContext = JAXBContext.newInstance(JndiResources.class);
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            JndiResources jndiResources = (JndiResources) unmarshaller.unmarshal(inputStream);

            JndiResource jndiResource = jndiResources.getJndiResource().stream()
                    .filter(resource -> resource.getName().equals(jndiName)).findAny().orElse(null);
            // session is still null here, so a missing resource yields a null bean instead of an
            // exception.
            if (jndiResource == null) return session;

            SmtpConfiguration smtpConfiguration = JndiFactory.getResource(jndiResource, SmtpConfiguration.class);
            SessionBySmtp sessionBySmtp = new SessionBySmtp();

            session = sessionBySmtp.createSession(smtpConfiguration, true);

            Properties properties = session.getProperties();
            // sendEmail(EmailSettings) reads this property as the sender address.
            properties.setProperty("mail.from", smtpConfiguration.from);
        } catch (IOException | JAXBException e) {
            throw new RuntimeException("Failed to create session", e);
        }

        return session;
    }
}
