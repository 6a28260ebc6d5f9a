/*
 * Spring configuration of the host. The data source is built from the db settings, and a
 * transaction manager runs over it. The single ObjectMapper bean shapes MVC answers, script fields
 * and page files. Once every singleton exists, the page loader points the process engine at
 * ScriptBuilder.build and loads the files named by the pages setting. An interceptor puts the
 * caller's authentication and the process and task ids into thread-local state before each request
 * and clears both after it.
 */
package example;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import org.springframework.beans.factory.ObjectProvider;
import org.jooq.DSLContext;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.User;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import ru.cg.webbpm.modules.bpmn.workflow.engine.BpmnEngine;
import ru.cg.webbpm.modules.database.api.provider.DslProvider;
import ru.cg.webbpm.modules.security.api.runtime.RuntimeUser;
import ru.cg.webbpm.modules.security.api.runtime.SecurityContext;
import ru.cg.webbpm.modules.webkit.rpc.api.RpcParamStorage;

/**
 * The Spring context of the host: the project's packages and the stand-ins, the default data source
 * from the settings with a transaction manager that jOOQ joins, Spring MVC (@Secured in force on its
 * controllers), the page tree and the current user of the settings on every call.
 */
@Configuration
@EnableWebMvc
@EnableTransactionManagement(proxyTargetClass = true)
@EnableMethodSecurity(securedEnabled = true, prePostEnabled = false)
@ComponentScan(basePackages = {"bpmn", "component", "custom", "dao", "database", "error_handler", "exception",
        "model", "property", "rpc", "ru", "service", "utils", "example", "standin"})
public class HostConfig implements WebMvcConfigurer {

    // The settings are read on every request and at page load, not copied at construction, so they
    // always come from the host's property source.
    private final Environment env;
    // Looked up through getObject on each request rather than injected once.
    @Autowired
    private ObjectProvider<SecurityContext> securityContext;

    public HostConfig(Environment env) {
        this.env = env;
    }

    @Bean
    public DataSource dataSource() {
        // A missing db.url fails the context start; user and password may be absent and are passed
        // as null.
        DriverManagerDataSource dataSource = new DriverManagerDataSource(env.getRequiredProperty("db.url"),
                env.getProperty("db.user"), env.getProperty("db.password"));
        // Wrapping the data source makes getConnection hand out the connection bound to the
        // current Spring transaction, so plain JDBC and jOOQ code work inside transactions that
        // RpcController or the script proxies open.
        return new TransactionAwareDataSourceProxy(dataSource);
    }

    @Bean
    public PlatformTransactionManager transactionManager(DataSource dataSource) {
        // DataSourceTransactionManager unwraps a TransactionAwareDataSourceProxy to its target, so
        // transactions bind the same connections the proxy later returns.
        return new DataSourceTransactionManager(dataSource);
    }

    /** The default data source's jOOQ context, which the platform also offers as a bean. */
    @Bean
    public DSLContext dslContext(DslProvider dslProvider) {
        return dslProvider.getDslContext(null);
    }

    @Bean
    public ObjectMapper objectMapper() {
        // JavaTimeModule lets java.time values convert. Unknown JSON properties are ignored rather
        // than failing, and beans without properties serialize as {}.
        return new ObjectMapper().registerModule(new JavaTimeModule())
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
    }

    @Bean
    public ScriptBuilder scriptBuilder(ApplicationContext context, ObjectMapper objectMapper) {
        // The autowire-capable factory lets ScriptBuilder autowire and post-process script objects
        // without registering them as beans.
        return new ScriptBuilder(context.getAutowireCapableBeanFactory(), objectMapper);
    }

    @Bean
    public PageRegistry pageRegistry() {
        return new PageRegistry();
    }

    /** Loads the page files once every singleton is ready; process steps are built like page scripts. */
    @Bean
    public SmartInitializingSingleton pageLoader(PageRegistry pages, ScriptBuilder builder, ObjectMapper mapper,
            BpmnEngine engine) {
        // A SmartInitializingSingleton runs after every non-lazy singleton is created, so scripts
        // autowire finished beans.
        return () -> {
            // Process-step handlers are then built from JSON the same way as page scripts.
            engine.handlerFactory = builder::build;
            List<File> files = new ArrayList<>();
            // The pages setting is a comma-separated list: "a.json, ,b.json" gives a.json and
            // b.json after trimming and skipping the blank entry. With the setting absent, no
            // files are loaded.
            for (String name : env.getProperty("pages", "").split(",")) {
                if (!name.isBlank()) {
                    files.add(new File(name.trim()));
                }
            }
            try {
                pages.load(builder, mapper, files);
            }
            catch (java.io.IOException e) {
                // The lambda cannot throw a checked IOException, so it is wrapped, and the failure
                // stops the context from starting.
                throw new IllegalStateException("Cannot read the page files " + files, e);
            }
        };
    }

    @Override
    public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
        // Spring's default Jackson converter is replaced by one using this mapper. Inside this
        // proxied @Configuration, objectMapper() returns the bean rather than a new mapper.
        // Appending it last leaves the String converter ahead of it, which is why
        // RpcController.json pre-serializes String results.
        converters.removeIf(c -> c instanceof MappingJackson2HttpMessageConverter);
        converters.add(new MappingJackson2HttpMessageConverter(objectMapper()));
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // One interceptor instance serves every request; all per-request state it sets lives in
        // thread-locals.
        registry.addInterceptor(new HandlerInterceptor() {
            @Override
            public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
                // The authorities of the user's roles when the user is in the security store, else the settings'
                RuntimeUser current = securityContext.getObject().getCurrentUser();
                // When the current user has an account id, that user's authorities are used, so
                // ["ADMIN","USER"] is joined to "ADMIN,USER" and gives two authorities. Otherwise
                // the comma list in user.authorities is used.
                List<GrantedAuthority> authorities = AuthorityUtils.commaSeparatedStringToAuthorityList(
                        current != null && current.userAccountId() != null ? String.join(",", current.authorities())
                                : env.getProperty("user.authorities", ""));
                // The login comes from user.login in both cases; Spring's User constructor rejects
                // a null or empty login.
                User user = new User(env.getProperty("user.login"), "", authorities);
                // RpcController.checkSecured and the method security read this thread-local
                // authentication.
                SecurityContextHolder.getContext().setAuthentication(
                        new UsernamePasswordAuthenticationToken(user, "", authorities));
                java.util.HashMap<String, Object> params = new java.util.HashMap<>();
                // Ids are parsed as Long; a non-numeric value throws NumberFormatException, an
                // IllegalArgumentException that ErrorAdvice answers with 400.
                for (String name : new String[] {"processInstanceId", "taskInstanceId"}) {
                    if (request.getParameter(name) != null) {
                        params.put(name, Long.valueOf(request.getParameter(name)));
                    }
                }
                // Parameters are set on every request, as an empty map when neither id is given,
                // so a value from an earlier request on the same thread never carries over.
                RpcParamStorage.setParams(params);
                return true;
            }

            @Override
            public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler,
                    Exception ex) {
                // afterCompletion runs whenever preHandle returned true, also when the handler
                // threw, so pooled threads start the next request clean.
                RpcParamStorage.setParams(null);
                SecurityContextHolder.clearContext();
            }
        });
    }
}
