/* Stand-in for the platform's MessageBundleUtils: a message accessor over a classpath bundle. */
package ru.cg.webbpm.modules.core.runtime.api;

import java.util.Locale;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.context.support.ResourceBundleMessageSource;

public class MessageBundleUtils {

    public static MessageSourceAccessor createAccessor(String basename) {
        ResourceBundleMessageSource source = new ResourceBundleMessageSource();
        source.setBasename(basename);
        source.setDefaultEncoding("UTF-8");
        source.setFallbackToSystemLocale(false);
        // Not the thread's context loader: that is the web loader of the host that happened to load the class first.
        source.setBundleClassLoader(MessageBundleUtils.class.getClassLoader());
        return new MessageSourceAccessor(source, Locale.ROOT);
    }
}
