package example;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Starts the program: reads the settings file, starts the Spring context over the project's packages
 * and the stand-ins, loads the pages and serves the RPC endpoint and the REST controllers over HTTP.
 * Usage: java example.Host example/host.properties
 */
public class Host implements AutoCloseable {

    private final Tomcat tomcat;
    private final AnnotationConfigWebApplicationContext context;

    private Host(Tomcat tomcat, AnnotationConfigWebApplicationContext context) {
        this.tomcat = tomcat;
        this.context = context;
    }

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        // With no argument, the settings file is read relative to the working directory.
        try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : "example/host.properties")) {
            settings.load(in);
        }
        Host host = start(settings);
        System.out.println("Host listening on http://localhost:" + host.getPort());
        // Blocks the main thread until the Tomcat server shuts down.
        host.tomcat.getServer().await();
    }

    /** Starts a host with these settings; http.port 0 takes a free port. */
    public static Host start(Properties settings) throws IOException, LifecycleException {
        AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext();
        // With addFirst, the settings file outranks system properties and environment variables
        // for every key it holds.
        context.getEnvironment().getPropertySources().addFirst(new PropertiesPropertySource("host", settings));
        context.register(HostConfig.class);
        // One class loader for every host in a JVM, so that proxy classes made for one host serve the next.
        context.setClassLoader(Host.class.getClassLoader());

        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("host").toString());
        tomcat.setPort(Integer.parseInt(settings.getProperty("http.port", "8080")));
        // This creates the connector on the port set above. Without it Tomcat would start with no
        // HTTP listener.
        tomcat.getConnector();
        Context web = tomcat.addContext("", new File(".").getAbsolutePath());
        // Pages, scripts and resources load from the program's class loader, also under mvn exec:java.
        web.setParentClassLoader(Host.class.getClassLoader());
        DispatcherServlet dispatcher = new DispatcherServlet(context);
        // An unmapped path then raises NoHandlerFoundException, which ErrorAdvice answers as 404.
        dispatcher.setThrowExceptionIfNoHandlerFound(true);
        // Load-on-startup makes the DispatcherServlet refresh the Spring context inside
        // tomcat.start().
        Tomcat.addServlet(web, "dispatcher", dispatcher).setLoadOnStartup(1);
        web.addServletMappingDecoded("/", "dispatcher");
        tomcat.start();
        // A failed refresh does not fail tomcat.start(). It only leaves the context inactive, so
        // this check is what stops the server and reports the failure.
        if (!context.isActive()) {
            tomcat.stop();
            tomcat.destroy();
            throw new IllegalStateException("The host did not start: see the log above");
        }
        return new Host(tomcat, context);
    }

    public int getPort() {
        // Gives the port actually bound, which differs from the setting when http.port is 0.
        return tomcat.getConnector().getLocalPort();
    }

    public AnnotationConfigWebApplicationContext getContext() {
        return context;
    }

    @Override
    public void close() throws LifecycleException {
        tomcat.stop();
        tomcat.destroy();
    }
}
