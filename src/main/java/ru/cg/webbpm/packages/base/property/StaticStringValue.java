/*
 * Supplies a fixed configured string; get returns the same field value on every call.
 */
package ru.cg.webbpm.packages.base.property;

import ru.cg.webbpm.modules.standard_annotations.validation.NotNull;

public class StaticStringValue implements StringValue {

    @NotNull
    public String value;
    
    @Override
    public String get() {
        return value;
    }    
    
}
