/* Stand-in for the platform's ResourceMessageBundle: messages of a classpath bundle given as
   "classpath:/messages/Name". */
package ru.cg.webbpm.modules.resources.api;

import java.util.Locale;

import org.springframework.context.support.ResourceBundleMessageSource;

public class ResourceMessageBundle {

    private final ResourceBundleMessageSource source = new ResourceBundleMessageSource();

    public ResourceMessageBundle(String location) {
        source.setBasename(location.replaceFirst("^classpath:/?", ""));
        source.setDefaultEncoding("UTF-8");
        source.setFallbackToSystemLocale(false);
    }

    public String getMessage(String code) {
        return getMessage(code, null, Locale.ROOT);
    }

    public String getMessage(String code, Object[] args, Locale locale) {
        return source.getMessage(code, args, code, locale);
    }
}
