/* Stand-in for the platform's MessageBundleUtils: a message accessor over a classpath bundle. */
package ru.cg.webbpm.modules.core.runtime.api;

import java.util.Locale;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.context.support.ResourceBundleMessageSource;

public class MessageBundleUtils {

    public static MessageSourceAccessor createAccessor(String basename) {
        ResourceBundleMessageSource source = new ResourceBundleMessageSource();
        source.setBasename(basename);
        // the class path of the program, not the loader of the thread that first asks (a host's web loader ends with it)
        source.setBundleClassLoader(MessageBundleUtils.class.getClassLoader());
        source.setDefaultEncoding("UTF-8");
        source.setFallbackToSystemLocale(false);
        return new MessageSourceAccessor(source, Locale.ROOT);
    }
}
