/* Stand-in for the platform's LocalizedException: an unchecked error whose message is the bundle text
   for its key with the arguments formatted in. */
package ru.cg.webbpm.modules.core.runtime.api;

import org.springframework.context.support.MessageSourceAccessor;

public class LocalizedException extends RuntimeException {

    private final String key;

    public LocalizedException(String key, MessageSourceAccessor bundle, Object... args) {
        super(bundle.getMessage(key, args, key));
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
