/* Stand-in for the platform's EngineSecurityUtils: the login methods enabled by the setting security.auth-methods (comma-separated, FORM unless set). */
package ru.cg.webbpm.modules.security.api.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import org.springframework.core.env.Environment;

import ru.cg.webbpm.modules.security.api.auth.AuthMethod;

public final class EngineSecurityUtils {

    private EngineSecurityUtils() {
    }

    public static Collection<AuthMethod> getEnvironmentAuthMethods(Environment environment) {
        return Arrays.stream(environment.getProperty("security.auth-methods", "FORM").split(","))
                .map(String::trim)
                .filter(name -> !name.isEmpty())
                .map(AuthMethod::valueOf)
                .collect(Collectors.toList());
    }
}
